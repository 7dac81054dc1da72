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

	/**
	 * The IPv4 address as a number (a.b.c.d is a*2^24 + b*2^16 + c*2^8 + d); -1 when it is not a
	 * dotted IPv4 address.
	 */
	public static long getAddrLong(String ipAddress) {
		String[] parts = ipAddress == null ? new String[0] : ipAddress.trim().split("\\.", -1);
		if (parts.length != 4) {
			return -1;
		}
		long addr = 0;
		for (String part : parts) {
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return -1;
			}
			addr = addr * 256 + Integer.parseInt(part);
		}
		return addr;
	}
}
