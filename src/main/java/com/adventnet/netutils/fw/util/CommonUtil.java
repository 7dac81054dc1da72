package com.adventnet.netutils.fw.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * Common helpers of the module.
 */
public class CommonUtil {

	private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	/**
	 * True for a dotted IPv4 address such as 192.168.1.1; no spaces, no names.
	 */
	public static boolean validateIP(String ip) {
		return ip != null && IPV4.matcher(ip).matches();
	}

	/**
	 * True for an IPv6 literal such as fe80::1. Only hex digits, colons and dots are looked at, so
	 * no name lookup is made.
	 */
	public static boolean validateIPv6(String ip) {
		if (ip == null || ip.indexOf(':') < 0 || !ip.matches("[0-9A-Fa-f:.]+")) {
			return false;
		}
		try {
			InetAddress.getByName(ip);
			return true;
		} catch (UnknownHostException ex) {
			return false;
		}
	}
}
