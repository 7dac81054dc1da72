package com.adventnet.netutils.api.ipam;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the IP address manager.
 */
public class IPAMAPIConstants {

	/**
	 * DNSServers.DNSServerType_Int to the DNSServerType text.
	 */
	public static final Map<Integer, String> DNS_SERVER_TYPE_MAP = Collections.singletonMap(1, "Microsoft");

	/**
	 * Prefix length to dotted subnet mask, 0 to 32; for example 24 gives 255.255.255.0.
	 */
	public static final Map<Integer, String> SUBNETCIDMASK_MAP = new HashMap<>();

	static {
		for (int prefix = 0; prefix <= 32; prefix++) {
			long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
			SUBNETCIDMASK_MAP.put(prefix, (mask >> 24) + "." + ((mask >> 16) & 255) + "." + ((mask >> 8) & 255) + "." + (mask & 255));
		}
	}
}
