package com.adventnet.netutils.dns;

import com.adventnet.persistence.Row;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * One kind of DNS server (DNSServers.DNSServerType_Int). DNSImplementations looks up the server
 * row and hands each operation to the implementation DnsServerFactory gives for its type. The
 * String methods return null on success, otherwise the message for the user.
 */
public interface DNSServerImplementation {

	String scanAndAddDNSServer(String dnsServerIP, HttpServletRequest request, String requestType);

	String scanDNSServer(Row dnsServerRow);

	JSONObject getDNSZoneAdvancedConfig(HttpServletRequest request, Row dnsServerRow);

	String addDNSZone(HttpServletRequest request, Row dnsServerRow);

	String addDNSRecord(HttpServletRequest request, Row dnsServerRow);

	String deleteDNSZone(HttpServletRequest request, Row dnsServerRow);

	String updateDNSZoneAdvancedConfig(HttpServletRequest request, Row dnsServerRow);
}
