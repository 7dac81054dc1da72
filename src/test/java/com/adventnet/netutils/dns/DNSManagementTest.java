/*
 * Drives DNS server management end to end: each test posts form-encoded requests to the DNS
 * servlet in an embedded Jetty, then checks the JSON reply, the rows stored in DNSServers,
 * DNSZones, DNSRecords and related tables, and the JSON state file the Windows host stub keeps.
 * Class setup starts the domain controller stub and stores three ADDomain rows: one good, one with
 * a wrong password and one pointing at a closed port. Each test picks one of them to steer the
 * credential check. Before each test the host state file is deleted. After each one, any scan and
 * any Automatic-mode WinRM switch-off is awaited before the server row and its tree group are
 * removed, so background work cannot spill into the next test.
 */
package com.adventnet.netutils.dns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * DNS server management as a user drives it: HTTP requests to the DNS servlet in Jetty, the
 * Windows DNS server played by stubs/bin/powershell.exe (its state in DNS_HOST_STATE_DIR) and the
 * domain controller by stubs/bin/domain-controller, answering the real LDAP bind.
 */
class DNSManagementTest {

	/**
	 * Serves as the DNS server address, the name of the host's state file and the tree group's
	 * name; a loopback address always resolves.
	 */
	private static final String SERVER = "127.0.0.1";
	/**
	 * The password the controller stub is started with; goodDomain stores it, while refusedDomain
	 * stores "wrong" so the bind is refused.
	 */
	private static final String PASSWORD = "Secret1";

	private static Server jetty;
	private static Process domainController;
	private static String baseUrl;
	/**
	 * The three DOMAIN_IDs are set once in start(), deleted in stop(), and passed as adDomain to
	 * choose how the credential check ends.
	 */
	private static long goodDomain;
	private static long refusedDomain;
	private static long unreachableDomain;

	@BeforeAll
	static void start() throws Exception {
		domainController = new ProcessBuilder("python3", "stubs/bin/domain-controller", "0", "administrator", PASSWORD).start();
		// Blocks until the stub prints its first line, so no domain is stored before the
		// controller is listening.
		String line = new BufferedReader(new InputStreamReader(domainController.getInputStream())).readLine();
		String controller = line.substring(line.lastIndexOf(' ') + 1);
		int closedPort;
		// Binds a free port and closes it at once, so the port is almost surely unused;
		// unreachableDomain points at it to get a failed connection.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		goodDomain = addDomain(PASSWORD, controller);
		refusedDomain = addDomain("wrong", controller);
		unreachableDomain = addDomain(PASSWORD, SERVER + ":" + closedPort);

		// Port 0 lets Jetty pick a free port; the real port can only be read from the connector
		// after start().
		jetty = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(DNSServlet.class, "/dns/*");
		jetty.setHandler(context);
		jetty.start();
		baseUrl = "http://" + SERVER + ":" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/dns/";
	}

	@AfterAll
	static void stop() throws Exception {
		jetty.stop();
		domainController.destroy();
		// The domains are deleted only after Jetty has stopped, so no request can still be using
		// them.
		DataAccess.delete(new Criteria(new Column("ADDomain", "DOMAIN_ID"), new Long[]{goodDomain, refusedDomain, unreachableDomain}, 8));
	}

	@BeforeEach
	void freshWindowsHost() {
		// Without a state file the stub starts as a fresh Windows host, and tests can check that
		// stateFile() does not exist to prove that nothing reached the host.
		stateFile().delete();
	}

	@AfterEach
	void removeServer() throws Exception {
		Row server = serverRow();
		if (server != null) {
			// The scan and the WinRM switch-off are awaited first; deleting the row while they run
			// would let them write after the next test has begun.
			waitForScan();
			waitForWinRMOff(server);
			DataAccess.delete(new Criteria(new Column("DNSServers", "DNSServerAddress"), SERVER, 0));
		}
		// Runs even when no server row is left, because adding a server creates a tree group named
		// after it.
		DataAccess.delete(new Criteria(new Column("TreeGroups", "GROUPNAME"), SERVER, 0));
	}

	@Test
	void addScanChangeAndDeleteServerOverHttp() throws Exception {
		// An empty JSON object is the servlet's success reply; any error comes back under "error"
		// or "errorMessage".
		assertEquals("{}", addServer(goodDomain, "Automatic").toString());
		waitForScan();
		Row server = serverRow();
		assertEquals(DNSImplementations.DNS_SCAN_FINISHED, server.get("ScanStatus"));
		assertEquals(goodDomain, server.get("DOMAIN_ID"));
		assertEquals("Automatic", server.get("WINRM_MODE"));
		// The built-in reverse zones 0, 127 and 255.in-addr.arpa are not stored.
		assertEquals(2, server.get("TotalZones"));
		Map<String, Row> zones = zones();
		assertEquals(List.of("_msdcs.corp.test", "corp.test"), new ArrayList<>(new TreeSet<>(zones.keySet())));
		// The four records are the ones the host stub serves for corp.test: SOA, NS, a dynamic @ A
		// and dns1 A.
		assertEquals(4, zones.get("corp.test").get("TotalRecords"));
		assertTrue(records("corp.test").containsAll(List.of("@ SOA [1][dns1.corp.test.][hostmaster.dns1.corp.test.]",
				"@ NS dns1.corp.test.", "@ A 127.0.0.1 dynamic", "dns1 A 127.0.0.1")));
		assertNotNull(DataAccess.get("TreeGroups", new Criteria(new Column("TreeGroups", "GROUPNAME"), SERVER, 0)).getFirstRow("TreeGroups"));
		assertNotNull(DataAccess.get("SubNetwork", new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), "127.0.0.0", 0)).getFirstRow("SubNetwork"));
		// The IP resource is written in the background, so the test polls for it instead of
		// asserting at once.
		waitFor(() -> DataAccess.get("IPResources", new Criteria(new Column("IPResources", "IPADDRESS"), SERVER, 0)).size("IPResources") > 0);
		// Automatic mode: WinRM was switched on for the scan and off again after it.
		waitFor(() -> !state().getBoolean("winrm"));
		assertTrue(call("addDNSServer", "dnsServerAddress", SERVER, "dnsServerType", "1", "adDomain", "" + goodDomain).getString("error").contains("already exists"));

		assertEquals("{}", call("addDNSZone", "dnsServerAddress", SERVER, "zoneName", "lab.test", "zoneType", "primary", "zoneCategory", "forwardLookUp").toString());
		// Each zone add triggers a rescan, and zone counts are only read once it has ended: 2
		// scanned zones plus 2 added give the 4 below.
		waitForScan();
		assertEquals("{}", call("addDNSZone", "dnsServerAddress", SERVER, "zoneName", "2.0.192.in-addr.arpa", "zoneType", "primary", "zoneCategory", "reverseLookUp").toString());
		waitForScan();
		assertEquals(4, serverRow().get("TotalZones"));
		assertEquals(Boolean.TRUE, zones().get("2.0.192.in-addr.arpa").get("ISREVERSE"));
		assertEquals(2, zones().get("lab.test").get("TotalRecords"));

		// With isPTRAssociated set, adding this A record also adds a PTR in 2.0.192.in-addr.arpa,
		// which is checked below.
		addRecord("lab.test", "recordType", "A", "recordName", "www", "ipAddress", "192.0.2.10", "isPTRAssociated", "true");
		addRecord("lab.test", "recordType", "AAAA", "recordName", "www", "ipAddress", "2001:db8::10");
		addRecord("lab.test", "recordType", "CNAME", "aliasName", "web", "fqdnForTargetHost", "www.lab.test");
		addRecord("lab.test", "recordType", "MX", "mxPriority", "10", "fqdnForTargetHost", "mail.lab.test");
		addRecord("lab.test", "recordType", "NS", "fqdnForTargetHost", "ns2.lab.test");
		addRecord("lab.test", "recordType", "SRV", "service", "ldap", "protocol", "tcp", "priority", "0", "weight", "100", "portNum", "389",
				"hostOfferingService", "dc.lab.test");
		addRecord("2.0.192.in-addr.arpa", "recordType", "PTR", "hostIP", "192.0.2.20", "hostName", "db.lab.test");
		assertTrue(records("lab.test").containsAll(List.of("www A 192.0.2.10", "www AAAA 2001:db8::10", "web CNAME www.lab.test.",
				"@ MX [10][mail.lab.test.]", "@ NS ns2.lab.test.", "_ldap._tcp SRV [0][100][389][dc.lab.test.]")));
		// The 2 records the new zone had plus the 6 just added (A, AAAA, CNAME, MX, NS and SRV)
		// give 8.
		assertEquals(8, zones().get("lab.test").get("TotalRecords"));
		// A PTR record is stored under the host it names, with the full address as its data.
		assertTrue(records("2.0.192.in-addr.arpa").containsAll(List.of("www.lab.test. PTR 192.0.2.10", "db.lab.test. PTR 192.0.2.20")));

		JSONObject config = zoneConfig("lab.test");
		assertEquals("Primary", config.getJSONObject("Zone").getString("ZoneType"));
		// Intervals come back as days.hours:minutes:seconds, so "0.00:15:00" is fifteen minutes.
		assertEquals("0.00:15:00", config.getJSONObject("SOA").getString("RefreshInterval"));
		assertEquals(List.of("dns1.corp.test.", "ns2.lab.test."), config.getJSONArray("NS").toList());
		assertFalse(config.getJSONObject("Scavenging").getBoolean("AgingEnabled"));
		// Interval values are sent in seconds. For example, refreshInterval 86400 is read back as
		// "1.00:00:00" and soaRefreshInterval 1800 as "0.00:30:00".
		assertEquals("{}", call("updateDNSZoneAdvancedConfig", "dnsServerAddress", SERVER, "zoneName", "lab.test", "convertZoneType", "Primary",
				"dynamicUpdate", "NonsecureAndSecure", "aging", "true", "refreshInterval", "86400", "noRefreshInterval", "172800",
				"SecureSecondaries", "TransferToSecureServers", "SecondaryServers", "192.0.2.53", "Notify", "NotifyServers",
				"notifyServers", "192.0.2.53", "serialNumber", "42", "soaRefreshInterval", "1800", "retryDelay", "300",
				"expireLimit", "604800", "minimumTTL", "600", "responsiblePerson", "admin@lab.test", "nameServers", "ns3.lab.test").toString());
		config = zoneConfig("lab.test");
		JSONObject zone = config.getJSONObject("Zone");
		JSONObject soa = config.getJSONObject("SOA");
		JSONObject aging = config.getJSONObject("Scavenging");
		assertEquals(List.of("NonsecureAndSecure", "TransferToSecureServers", "NotifyServers"),
				List.of(zone.get("DynamicUpdate"), zone.get("SecureSecondaries"), zone.get("Notify")));
		// Traced: retryDelay 300 gives "0.00:05:00", expireLimit 604800 gives "7.00:00:00" and
		// minimumTTL 600 gives "0.00:10:00". The responsible person's "@" becomes a dot, giving
		// "admin.lab.test".
		assertEquals(List.of(42, "admin.lab.test", "0.00:30:00", "0.00:05:00", "7.00:00:00", "0.00:10:00"), List.of(soa.get("SerialNumber"),
				soa.get("ResponsiblePerson"), soa.get("RefreshInterval"), soa.get("RetryDelay"), soa.get("ExpireLimit"), soa.get("MinimumTimeToLive")));
		assertEquals(List.of(true, "1.00:00:00", "2.00:00:00"), List.of(aging.get("AgingEnabled"), aging.get("RefreshInterval"), aging.get("NoRefreshInterval")));
		// The name server sent without a final dot is listed with one, as "ns3.lab.test.".
		assertTrue(config.getJSONArray("NS").toList().contains("ns3.lab.test."));

		// Deleting a zone removes both its DNSZones row and its entry in the host's state.
		assertEquals("{}", call("deleteDNSZone", "dnsServerAddress", SERVER, "zoneName", "lab.test").toString());
		assertFalse(zones().containsKey("lab.test"));
		assertFalse(state().getJSONObject("zones").has("lab.test"));

		// A server being scanned is not deleted.
		call("scanDNSServers", "DNSServerAddress", SERVER);
		// Waits until the scan is actually running, so the delete below is tried during the scan
		// rather than before or after it.
		waitFor(() -> serverRow().get("ScanStatus").equals(DNSImplementations.DNS_SCAN_IN_PROGRESS));
		assertEquals("Cannot delete the following DNS server addresses: " + SERVER, call("deleteDNSServer", "DNSServerAddress", SERVER).getString("errorMessage"));
		assertNotNull(serverRow());
		waitForScan();
		// Once the scan has ended and Automatic mode has switched WinRM off, the same delete
		// succeeds.
		waitForWinRMOff(serverRow());
		assertEquals("{}", call("deleteDNSServer", "DNSServerAddress", SERVER).toString());
		assertNull(serverRow());
		assertTrue(zones().isEmpty());
		assertNull(DataAccess.get("TreeGroups", new Criteria(new Column("TreeGroups", "GROUPNAME"), SERVER, 0)).getFirstRow("TreeGroups"));
		assertNotNull(DataAccess.get("AuditLog", new Criteria(new Column("AuditLog", "DESCRIPTION_I18NARGS"), "[" + SERVER + "]", 0)
				.and(new Criteria(new Column("AuditLog", "DESCRIPTION_I18NKEY"), "opu.audit.DNS_SERVER_DELETED", 0))).getFirstRow("AuditLog"));
	}

	@Test
	void addRefusesUnresolvedAddressUnknownDomainAndDefaultRoute() throws Exception {
		assertEquals("The DNS server address could not be resolved.",
				call("addDNSServer", "dnsServerAddress", "no-such-host.invalid", "dnsServerType", "1", "adDomain", "" + goodDomain).getString("error"));
		// An unknown domain id and a missing adDomain parameter are both refused with the same
		// message.
		assertEquals("Invalid domain name.", call("addDNSServer", "dnsServerAddress", SERVER, "dnsServerType", "1", "adDomain", "999999").getString("error"));
		assertEquals("Invalid domain name.", call("addDNSServer", "dnsServerAddress", SERVER, "dnsServerType", "1").getString("error"));
		File others = new File(System.getProperty("server.dir"), "conf/OthersProperty.properties");
		// A default_route equal to the server address makes the add fail with the resolution
		// message. The finally block deletes the file so later tests are not affected.
		Files.writeString(others.toPath(), "default_route=" + SERVER + "\n");
		try {
			assertEquals("The DNS server address could not be resolved.", addServer(goodDomain, "Automatic").getString("error"));
		} finally {
			others.delete();
		}
		assertNull(serverRow());
		// A refused add stores no row and never contacts the host.
		assertFalse(stateFile().exists());
	}

	@Test
	void refusedCredentialsStopEveryRunUntilAGoodDomainIsAssociated() throws Exception {
		assertEquals("{}", addServer(refusedDomain, "Automatic").toString());
		waitForScan();
		// The wrong password makes the scan end FAILED.
		assertEquals(DNSImplementations.DNS_SCAN_FAILED, serverRow().get("ScanStatus"));
		JSONObject reply = call("addDNSZone", "dnsServerAddress", SERVER, "zoneName", "lab.test", "zoneType", "primary", "zoneCategory", "forwardLookUp");
		// Later operations are refused with the credential error, and the same text is given under
		// both "error" and "errorMessage".
		assertEquals("AD Domain credentials are invalid.", reply.getString("error"));
		assertEquals(reply.getString("error"), reply.getString("errorMessage"));
		// Nothing reached the Windows host, not even the WinRM check.
		assertFalse(stateFile().exists());

		// Associating the good domain with the server triggers a rescan that succeeds and stores
		// the new DOMAIN_ID.
		assertEquals("{}", call("associateCredential", "dnsServerAddress", SERVER, "dnsServerType", "1", "adDomain", "" + goodDomain,
				"authType", "Negotiate", "winrmOption", "Automatic", "protocol", "HTTP", "portno", "5985").toString());
		waitForScan();
		assertEquals(List.of(DNSImplementations.DNS_SCAN_FINISHED, goodDomain, 2), List.of(serverRow().get("ScanStatus"), serverRow().get("DOMAIN_ID"),
				serverRow().get("TotalZones")));
	}

	@Test
	void manualWinRMModeChangesNothingOnTheHost() throws Exception {
		// An unreachable controller does not stop the run: it goes on to the WinRM check.
		addServer(unreachableDomain, "Manual");
		waitForScan();
		// In Manual mode WinRM is never switched on, so the scan fails and the host's winrm flag
		// stays false.
		assertEquals(DNSImplementations.DNS_SCAN_FAILED, serverRow().get("ScanStatus"));
		assertEquals("WinRM is not enabled on 127.0.0.1. Enable it on the server, or choose the Automatic or AlwaysOn WinRM option.",
				call("addDNSZone", "dnsServerAddress", SERVER, "zoneName", "lab.test", "zoneType", "primary", "zoneCategory", "forwardLookUp").getString("error"));
		assertFalse(state().getBoolean("winrm"));
		assertFalse(state().getJSONObject("zones").has("lab.test"));
	}

	@Test
	void changedScriptIsNotRun() throws Exception {
		// The seeded server is stored directly, with no scan; corp.test and its config come from
		// the host stub.
		seedServer();
		assertTrue(zoneConfig("corp.test").has("Zone"));
		File script = new File(System.getProperty("server.dir"), "conf/OpManager/application/scripts/DNSUnified.ps1");
		byte[] shipped = Files.readAllBytes(script.toPath());
		long modified = script.lastModified();
		// Appending one line is enough for the server to refuse to run the script.
		Files.writeString(script.toPath(), new String(shipped, StandardCharsets.UTF_8) + "Write-Output 'changed'\n");
		try {
			assertEquals("Message: DNS Filter Script file has been modified.",
					call("addDNSZone", "dnsServerAddress", SERVER, "zoneName", "lab.test", "zoneType", "primary", "zoneCategory", "forwardLookUp").getString("error"));
			assertFalse(state().getJSONObject("zones").has("lab.test"));
		} finally {
			// Both the bytes and the modification time are put back, so the script is left as it
			// was before this test.
			Files.write(script.toPath(), shipped);
			script.setLastModified(modified);
		}
		// After the restore, the same script runs again.
		assertTrue(zoneConfig("corp.test").has("Zone"));
	}

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"recordType=A                                                                  | Invalid input: IP Address",
		"recordType=A&ipAddress=192.0.2.300                                            | Invalid input: IP Address",
		"recordType=AAAA&ipAddress=2001:db8::zz                                        | Invalid input: IP Address",
		"recordType=A&recordName=bad..name&ipAddress=192.0.2.1                         | Invalid input: Record Name",
		"recordType=CNAME&fqdnForTargetHost=www.lab.test                               | Invalid input: aliasName",
		"recordType=CNAME&aliasName=web&fqdnForTargetHost=bad..name                    | Invalid input: Fully Qualified Domain Name of the Target Host",
		"recordType=MX&fqdnForTargetHost=mail.lab.test                                 | The command script is empty.",
		"recordType=MX&mxPriority=70000&fqdnForTargetHost=mail.lab.test                | Invalid input: Mail Server Priority",
		"recordType=MX&mxPriority=10&fqdnForTargetHost=bad..name                       | Invalid input: Fully Qualified Domain Name of the Mail Server",
		"recordType=NS                                                                 | The command script is empty.",
		"recordType=NS&fqdnForTargetHost=bad..name                                     | Invalid input: Fully Qualified Domain Name of the Target Host",
		"recordType=PTR&hostIP=192.0.2.5                                               | The command script is empty.",
		"recordType=PTR&hostIP=192.0.2.5&hostName=bad..name                            | Invalid input: Host Name",
		"recordType=SRV&service=ldap&protocol=tcp                                      | The command script is empty.",
		"recordType=SRV&service=ldap&protocol=tcp&priority=70000&weight=1&portNum=389  | Invalid input: Priority",
		"recordType=SRV&service=ldap&protocol=tcp&priority=1&weight=-1&portNum=389     | Invalid input: Weight",
		"recordType=SRV&service=ldap&protocol=tcp&priority=1&weight=1&portNum=0        | Invalid input: Port Number",
		"recordType=TXT                                                                | The command script is empty.",
	})
	void recordInputIsCheckedPerType(String params, String message) throws Exception {
		seedServer();
		List<String> pairs = new ArrayList<>(List.of("dnsServerAddress", SERVER, "zoneName", "corp.test"));
		for (String pair : params.split("&")) {
			// Splitting at the first "=" only keeps any later "=" in the value;
			// "ipAddress=2001:db8::zz" becomes the pair ipAddress and "2001:db8::zz".
			pairs.addAll(List.of(pair.split("=", 2)));
		}
		assertEquals(message, call("addDNSRecord", pairs.toArray(new String[0])).getString("error"));
		// Every rejected input is caught before anything reaches the host.
		assertFalse(stateFile().exists());
	}

	@Test
	void windowsErrorCodesBecomeMessages() throws Exception {
		seedServer();
		// Each error the host reports is turned into a readable message, whether it comes from a
		// duplicate zone, a missing zone, a duplicate record or a failed PTR creation.
		assertEquals("The DNS zone already exists.",
				call("addDNSZone", "dnsServerAddress", SERVER, "zoneName", "corp.test", "zoneType", "primary", "zoneCategory", "forwardLookUp").getString("error"));
		assertEquals("The DNS zone does not exist.", call("deleteDNSZone", "dnsServerAddress", SERVER, "zoneName", "none.test").getString("error"));
		assertEquals("The DNS zone does not exist.", call("getDNSZoneAdvancedConfig", "dnsServerAddress", SERVER, "zoneName", "none.test").getString("errorMessage"));
		assertEquals("The DNS record already exists.", call("addDNSRecord", "dnsServerAddress", SERVER, "zoneName", "corp.test", "recordType", "A",
				"recordName", "dns1", "ipAddress", SERVER).getString("error"));
		assertEquals("The record was added, but its PTR record could not be created.", call("addDNSRecord", "dnsServerAddress", SERVER,
				"zoneName", "corp.test", "recordType", "A", "recordName", "app", "ipAddress", "198.51.100.7", "isPTRAssociated", "true").getString("error"));
	}

	@Test
	void secondaryZoneConvertsToPrimary() throws Exception {
		seedServer();
		assertEquals("{}", call("addDNSZone", "dnsServerAddress", SERVER, "zoneName", "copy.test", "zoneType", "secondary",
				"zoneCategory", "forwardLookUp", "masterServer", "192.0.2.53").toString());
		// ConvertToFile turns the secondary zone into a primary one. Serial 9 is then stored, and
		// the zone type changes on the host too.
		assertEquals("{}", call("updateDNSZoneAdvancedConfig", "dnsServerAddress", SERVER, "zoneName", "copy.test",
				"conversionType", "ConvertToFile", "convertZoneType", "Primary", "serialNumber", "9").toString());
		JSONObject config = zoneConfig("copy.test");
		assertEquals("Primary", config.getJSONObject("Zone").getString("ZoneType"));
		assertEquals(9, config.getJSONObject("SOA").get("SerialNumber"));
		assertEquals("Primary", state().getJSONObject("zones").getJSONObject("copy.test").getString("ZoneType"));
	}

	@Test
	void failedCredentialChangeIsRemarkedWithItsError() throws Exception {
		seedServer();
		assertEquals("Invalid domain name.", call("associateCredential", "dnsServerAddress", SERVER, "dnsServerType", "1", "adDomain", "999999").getString("error"));
		// A failed credential change marks the server FAILED and stores the same error text as
		// REMARKS.
		assertEquals(List.of(DNSImplementations.DNS_SCAN_FAILED, "Invalid domain name."), List.of(serverRow().get("ScanStatus"), serverRow().get("REMARKS")));
	}

	@Test
	void scanThatThrowsEndsFailed() throws Exception {
		seedServer();
		UpdateQuery query = new UpdateQueryImpl("DNSServers");
		// DNSServerType_Int changes from the seeded 1 to 2, so the next scan of the seeded server
		// throws.
		query.setUpdateColumn("DNSServerType_Int", 2);
		DataAccess.update(query);
		call("scanDNSServers", "DNSServerAddress", SERVER);
		waitForScan();
		assertEquals(List.of(DNSImplementations.DNS_SCAN_FAILED, "Unable to scan the DNS server."), List.of(serverRow().get("ScanStatus"), serverRow().get("REMARKS")));
	}

	@Test
	void ptrRecordsOfASlash16ZoneKeepTheirAddress() throws Exception {
		seedServer();
		// The /16 zone 0.192.in-addr.arpa holds PTRs for 192.0.x.x; the check shows they keep the
		// full four-part address.
		assertEquals("{}", call("addDNSZone", "dnsServerAddress", SERVER, "zoneName", "0.192.in-addr.arpa", "zoneType", "primary", "zoneCategory", "reverseLookUp").toString());
		waitForScan();
		addRecord("corp.test", "recordType", "A", "recordName", "www", "ipAddress", "192.0.2.10", "isPTRAssociated", "true");
		addRecord("0.192.in-addr.arpa", "recordType", "PTR", "hostIP", "192.0.2.20", "hostName", "db.corp.test");
		assertTrue(records("0.192.in-addr.arpa").containsAll(List.of("www.corp.test. PTR 192.0.2.10", "db.corp.test. PTR 192.0.2.20")));
	}

	/**
	 * Returns the DOMAIN_ID the row holds once it has been added.
	 */
	private static long addDomain(String password, String controller) throws Exception {
		Row row = new Row("ADDomain");
		row.set("USER_NAME", "administrator");
		row.set("PASSWORD", password);
		row.set("DOMAIN_NAME", "corp.test");
		row.set("DOMAIN_CONTROLLER_NAME", controller);
		DataObject dobj = DataAccess.constructDataObject();
		dobj.addRow(row);
		DataAccess.add(dobj);
		return (Long) row.get("DOMAIN_ID");
	}

	/**
	 * A known server, scanned before, whose WinRM option switches WinRM on when needed and leaves
	 * it on.
	 */
	private static void seedServer() throws Exception {
		// Nothing is scanned, so no host state is created until a test operation reaches the host.
		Row row = new Row("DNSServers");
		row.set("DNSServerAddress", SERVER);
		row.set("DNSServerType", "Microsoft");
		row.set("DNSServerType_Int", 1);
		row.set("ScanStatus", DNSImplementations.DNS_SCAN_FINISHED);
		row.set("DOMAIN_ID", goodDomain);
		row.set("AUTH_TYPE", "Negotiate");
		row.set("PROTOCOL_TYPE", "HTTP");
		row.set("PORT_NO", 5985);
		row.set("WINRM_MODE", "AlwaysOn");
		DataObject dobj = DataAccess.constructDataObject();
		dobj.addRow(row);
		DataAccess.add(dobj);
	}

	private static JSONObject addServer(long domainId, String winrmOption) throws Exception {
		// Every addServer call uses Negotiate over HTTP on port 5985; only the domain and the
		// WinRM option vary.
		return call("addDNSServer", "dnsServerAddress", SERVER, "dnsServerType", "1", "adDomain", "" + domainId, "authType", "Negotiate",
				"winrmOption", winrmOption, "protocol", "HTTP", "portno", "5985");
	}

	private static void addRecord(String zoneName, String... params) throws Exception {
		List<String> pairs = new ArrayList<>(List.of("dnsServerAddress", SERVER, "zoneName", zoneName));
		pairs.addAll(List.of(params));
		// The parameters are joined into the assertion message, so a failure shows which record
		// was refused.
		assertEquals("{}", call("addDNSRecord", pairs.toArray(new String[0])).toString(), String.join(" ", params));
	}

	private static JSONObject zoneConfig(String zoneName) throws Exception {
		// Returns the first element of the dnsZoneConfig array, which holds the Zone, SOA, NS and
		// Scavenging sections that are checked.
		return call("getDNSZoneAdvancedConfig", "dnsServerAddress", SERVER, "zoneName", zoneName).getJSONArray("dnsZoneConfig").getJSONObject(0);
	}

	private static JSONObject call(String operation, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// The parameters alternate between name and value. Only values are URL-encoded, which
		// makes an address such as "2001:db8::10" reach the servlet unchanged.
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + operation))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		// A new client is built for each call, and the reply body is parsed as a JSON object
		// whatever the HTTP status.
		return new JSONObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
	}

	private static Row serverRow() throws Exception {
		// Returns null when the server row does not exist, which is how tests check that a delete
		// happened.
		return DataAccess.get("DNSServers", new Criteria(new Column("DNSServers", "DNSServerAddress"), SERVER, 0)).getFirstRow("DNSServers");
	}

	private static Map<String, Row> zones() throws Exception {
		Map<String, Row> zones = new HashMap<>();
		// Without a server row the map is empty; otherwise zones are keyed by ZONE_NAME.
		Row server = serverRow();
		if (server != null) {
			Iterator<Row> rows = DataAccess.get("DNSZones", new Criteria(new Column("DNSZones", "DNSServerID"), server.get("DNSServerID"), 0)).getRows("DNSZones");
			rows.forEachRemaining(row -> zones.put((String) row.get("ZONE_NAME"), row));
		}
		return zones;
	}

	/**
	 * The zone's stored records as "HostName RecordType RecordData", with " dynamic" for a record
	 * that has a time stamp.
	 */
	private static List<String> records(String zoneName) throws Exception {
		List<String> records = new ArrayList<>();
		// The zone must exist in zones(), or the lookup of its ZONE_ID fails.
		Iterator<Row> rows = DataAccess.get("DNSRecords", new Criteria(new Column("DNSRecords", "ZONE_ID"), zones().get(zoneName).get("ZONE_ID"), 0)).getRows("DNSRecords");
		rows.forEachRemaining(row -> records.add(row.get("HostName") + " " + row.get("RecordType") + " " + row.get("RecordData")
				+ (Boolean.FALSE.equals(row.get("IsStatic")) && row.get("Timestamp") != null ? " dynamic" : "")));
		return records;
	}

	private static File stateFile() {
		return new File(System.getenv("DNS_HOST_STATE_DIR"), SERVER + ".json");
	}

	private static JSONObject state() throws Exception {
		return new JSONObject(Files.readString(stateFile().toPath()));
	}

	/**
	 * Waits until no scan of the server is queued or running.
	 */
	private static void waitForScan() throws Exception {
		waitFor(() -> {
			// Reads ScanStatus as an Integer, so the server row must exist while this wait runs.
			int status = (Integer) serverRow().get("ScanStatus");
			return status != DNSImplementations.DNS_SCAN_IN_PROGRESS && status != DNSImplementations.DNS_SCAN_WAITING_IN_QUEUE;
		});
	}

	/**
	 * In Automatic mode WinRM is switched off on a thread of its own after each run; waits for it,
	 * so that it does not write the host's state once the next test has begun.
	 */
	private static void waitForWinRMOff(Row server) throws Exception {
		// Only Automatic mode switches WinRM off afterwards, and only when the host was reached at
		// all.
		if ("Automatic".equals(server.get("WINRM_MODE")) && stateFile().exists()) {
			waitFor(() -> !state().getBoolean("winrm"));
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked first, so one that already holds returns without sleeping.
		// Otherwise it is polled every 100 ms until a 60-second deadline, and the test fails with
		// "timed out".
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}
}
