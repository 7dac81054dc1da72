package com.adventnet.netutils.fw.util;

import java.net.InetAddress;

/**
 * Name and address helpers.
 */
public class NetUtilities {

	/**
	 * The host name of the address, or the address itself when it does not resolve.
	 */
	public static String getDNSName(String ip) {
		try {
			return InetAddress.getByName(ip).getCanonicalHostName();
		} catch (Exception e) {
			return ip;
		}
	}
}
