package com.adventnet.netutils.dns;

/**
 * Gives the DNSServerImplementation of a server type (IPAMAPIConstants.DNS_SERVER_TYPE_MAP).
 */
public class DnsServerFactory {

	/**
	 * Type 1 (Microsoft) gives a MicrosoftDNSImplementation; any other type null.
	 */
	public static DNSServerImplementation getDnsImplementation(int dnsServerType) {
		if (dnsServerType == 1) {
			return new MicrosoftDNSImplementation();
		}
		return null;
	}
}
