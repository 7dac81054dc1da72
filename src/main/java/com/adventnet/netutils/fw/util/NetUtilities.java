package com.adventnet.netutils.fw.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Address and name helpers.
 */
public class NetUtilities {

	/**
	 * The IP address of a host name (or the address itself), null when it does not resolve.
	 */
	public static String getIP(String hostName) {
		try {
			return InetAddress.getByName(hostName).getHostAddress();
		} catch (UnknownHostException ex) {
			return null;
		}
	}

	/**
	 * The DNS name of an address; the address itself when it does not resolve.
	 */
	public static String getDNSName(String ip) {
		try {
			return InetAddress.getByName(ip).getCanonicalHostName();
		} catch (UnknownHostException ex) {
			return ip;
		}
	}

	/**
	 * A dotted IPv4 address as an unsigned 32-bit number; 0 for anything else.
	 */
	public static long getAddrLong(String ip) {
		if (!CommonUtil.validateIP(ip)) {
			return 0;
		}
		long value = 0;
		for (String octet : ip.split("\\.")) {
			value = (value << 8) | Long.parseLong(octet);
		}
		return value;
	}

	/**
	 * The network address of ip under the dotted mask: 192.168.1.7 and 255.255.255.0 give
	 * 192.168.1.0.
	 */
	public static String getSubnetAddress(String ip, String subnetMask) {
		long network = getAddrLong(ip) & getAddrLong(subnetMask);
		return (network >> 24) + "." + ((network >> 16) & 255) + "." + ((network >> 8) & 255) + "." + (network & 255);
	}
}
