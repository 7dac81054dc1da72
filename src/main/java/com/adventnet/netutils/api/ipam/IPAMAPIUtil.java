package com.adventnet.netutils.api.ipam;

/**
 * Helpers of the IPAM API.
 */
public class IPAMAPIUtil {

	/**
	 * True for null, blank text and the text "null" (what "" + null gives).
	 */
	public static boolean isNull(String value) {
		return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
	}

	public static boolean isNotNull(String value) {
		return !isNull(value);
	}
}
