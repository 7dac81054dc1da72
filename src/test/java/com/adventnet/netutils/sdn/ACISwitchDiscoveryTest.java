/*
 * Tests how ACI fabric switches get into the switch port mapper. A local HttpServer plays the
 * controller, and DataAccess holds the rows. Setup starts the server and stores the controller's
 * ManagedObject and credential rows. Each test adds a leaf with hostSwitch, puts the JSON replies
 * for the controller paths in SERVED, runs an addition or a rescan, then reads the resulting rows
 * back. Additions and rescans start threads named SPM-ACI-PORT-Thread, and joinPortScans waits for
 * them before any port rows are checked. The replies are built with ACISwitchPortParserTest's
 * helpers.
 */
package com.adventnet.netutils.sdn;

import static com.adventnet.netutils.sdn.ACISwitchPortParserTest.endpoint;
import static com.adventnet.netutils.sdn.ACISwitchPortParserTest.ethpm;
import static com.adventnet.netutils.sdn.ACISwitchPortParserTest.l1;
import static com.adventnet.netutils.sdn.ACISwitchPortParserTest.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.netutils.spm.SPMCsvModifyAction;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.opmanager.server.sdn.ACIFabricObject;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ACI switches into the switch port mapper, against a controller served from 127.0.0.1. Ids and
 * names are kept apart from other test classes (MOIDs 61xxx, switches aci-leaf-61xxx).
 */
class ACISwitchDiscoveryTest {

	/**
	 * MOID of the controller; each leaf's ACIFabricObject row points to it through SDNMOID.
	 */
	static final long CONTROLLER = 61000L;
	/**
	 * Maps a request path to its reply body; the server thread reads it while tests replace
	 * entries.
	 */
	static final Map<String, String> SERVED = new ConcurrentHashMap<>();
	static HttpServer server;

	@BeforeAll
	static void controller() throws Exception {
		// Port 0 lets the system choose a free port, which is read back later for the credential
		// rows.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String auth = "Basic " + Base64.getEncoder().encodeToString("apic6:secret6".getBytes(StandardCharsets.UTF_8));
		server.createContext("/", exchange -> {
			String body = SERVED.get(exchange.getRequestURI().getPath());
			// A request gets 401 unless its Authorization header is exactly Basic with
			// apic6:secret6; otherwise it gets 404 for a path not in SERVED, or 200 with that
			// path's body.
			int code = !auth.equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 401 : body == null ? 404 : 200;
			// Non-200 replies carry "{}".
			byte[] bytes = (code == 200 ? body : "{}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		add("ManagedObject", "MOID", CONTROLLER, "NAME", "127.0.0.1");
		// USERNAME and PASSWORD match what the handler checks, and PORT is the one the server
		// bound, so requests made with this credential get 200 or 404.
		add("SDNControllerCredential", "SDNMOID", CONTROLLER, "CREDENTIALNAME", "apic", "PROTOCOL", "http",
				"PORT", server.getAddress().getPort(), "USERNAME", "apic6", "PASSWORD", "secret6", "TIMEOUT", 5);
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Arguments alternate between a column name and its value: add("T", "A", 1, "B", 2) inserts
	 * one row with A=1 and B=2; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static void add(String table, Object... values) throws Exception {
		Row row = new Row(table);
		for (int i = 0; i < values.length; i += 2) {
			row.set((String) values[i], values[i + 1]);
		}
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(row);
		DataAccess.add(dataObject);
	}

	/**
	 * Comparator 0 means equal; returns every matching row of the table, or an empty list if none
	 * match.
	 */
	static List<Row> rows(String table, String column, Object value) throws Exception {
		List<Row> out = new ArrayList<>();
		for (Iterator<Row> it = DataAccess.get(table, new Criteria(new Column(table, column), value, 0)).getRows(table); it.hasNext();) {
			out.add(it.next());
		}
		return out;
	}

	/** A leaf of the fabric as the host knows it: managed object and fabric object. */
	static void hostSwitch(long moId, String ip) throws Exception {
		// All leaves share the DNAME topology/pod-1/node-101, so the paths set by serve apply to
		// whichever leaf is under test.
		add("ManagedObject", "MOID", moId, "NAME", "aci-leaf-" + moId, "IPADDRESS", ip);
		add("ACIFabricObject", "ACIFABRICID", moId, "NAME", "leaf-" + moId, "DNAME", "topology/pod-1/node-101",
				"SDNMOID", CONTROLLER, "MODEL", "N9K-C93180YC-EX", "SERIAL", "FDO" + moId, "ROLE", "leaf");
	}

	/**
	 * Replaces all three replies; the endpoint class is queried fabric-wide rather than per node.
	 */
	static void serve(String l1, String ethpm, String cep) {
		SERVED.put("/api/node/class/topology/pod-1/node-101/l1PhysIf.json", l1);
		SERVED.put("/api/node/class/topology/pod-1/node-101/ethpmPhysIf.json", ethpm);
		SERVED.put("/api/node/class/fvCEp.json", cep);
	}

	/** Runs the addition as the started thread would, behind the checks of addACISwitchesInSPM. */
	static void addBehindChecks(long moId) throws Exception {
		// AddSwitchesInSPM is an inner class, so its constructor takes the enclosing
		// ACISwitchDiscovery first, then the fabric list and a null Row; run is called on this
		// thread instead of a new one.
		Constructor<?> runnable = Class.forName(ACISwitchDiscovery.class.getName() + "$AddSwitchesInSPM")
				.getDeclaredConstructor(ACISwitchDiscovery.class, List.class, Row.class);
		runnable.setAccessible(true);
		((Runnable) runnable.newInstance(ACISwitchDiscovery.getInstance(), List.of(new ACIFabricObject(moId)), null)).run();
		joinPortScans();
	}

	static void joinPortScans() throws InterruptedException {
		// Only live threads appear in getAllStackTraces, so scans that have already finished are
		// skipped.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("SPM-ACI-PORT-Thread")) {
				t.join(20000);
			}
		}
	}

	@Test
	void addedFromBehindTheLicenceCheckWithItsPortsScanned() throws Exception {
		// 192.0.2.x is the documentation address range, so it clashes with no real device.
		hostSwitch(61001L, "192.0.2.61");
		serve(reply(l1(1, "up", "inherit")), reply(ethpm(1, "up", "10G")),
				reply(endpoint("00:50:56:00:61:01", "10.6.1.1", new String[0], "paths-101/pathep-[eth1/1]")));
		// The addition runs twice so the checks below can show that a second run adds no second
		// config or audit entry.
		addBehindChecks(61001L);
		addBehindChecks(61001L);

		// The IP resource takes the fabric NAME as its DNS name, and the SNMP resource takes it as
		// SYSNAME.
		Row ip = rows("IPResources", "IPADDRESS", "192.0.2.61").get(0);
		assertEquals("leaf-61001", ip.get("DNSNAME"));
		assertEquals("leaf-61001", rows("SNMPResources", "RESOURCEID", ip.get("RESOURCEID")).get(0).get("SYSNAME"));
		List<Row> configs = rows("SPMInputConfig", "SWITCHNAME", "aci-leaf-61001");
		assertEquals(1, configs.size());
		Row config = configs.get(0);
		assertEquals(ip.get("RESOURCEID"), config.get("SWITCH_ID"));
		assertEquals("ACI", config.get("TYPE"));
		assertEquals(1, config.get("STATUS"));
		assertEquals(GroupNameTaskUtil.getDefaultGroupID("SWITCH_PORT_MAPPER"), config.get("TASK_ID"));
		assertTrue(((String) config.get("SYSDETAILS")).contains("FDO61001"));
		Object configId = config.get("CONFIG_ID");
		assertEquals(61001L, rows("SPMMOMapping", "CONFIG_ID", configId).get(0).get("MOID"));
		Object gid = rows("SPMTreeToSwitch", "CONFIG_ID", configId).get(0).get("GID");
		assertEquals("aci-leaf-61001", rows("SPMTreeGroups", "GID", gid).get(0).get("GROUPNAME"));
		Row relation = rows("SPMTreeRelation", "GID", gid).get(0);
		// The tree group sits under the default SPM group as a leaf node, with ISLEAF 1.
		assertEquals(List.of(SPMTreeAction.getSPMdefaultGroupId(), 1L), List.of(relation.get("PID"), relation.get("ISLEAF")));
		assertEquals(1, rows("AuditLog", "DESCRIPTION_I18NARGS", "aci-leaf-61001@@@Default Group").size());

		List<Row> ports = rows("OpUtilsSNMPInterface", "CONFIG_ID", configId);
		assertEquals(1, ports.size());
		Row port = ports.get(0);
		// Port eth1/1 takes 10000000000 from the ethpm speed 10G instead of the l1 value
		// "inherit". Admin and oper "up" both map to 1, and the MAC and IP come from the endpoint
		// on that path.
		assertEquals(List.of("eth1/1", 10000000000L, 1, 1, "00:50:56:00:61:01", "10.6.1.1"), List.of(port.get("IFDESCR"),
				port.get("IFSPEED"), port.get("IFADMINSTATUS"), port.get("IFOPERSTATUS"), port.get("MACADDRESS"), port.get("IPADDRESS")));
	}

	@Test
	void switchWhoseAddressIsKnownKeepsItsResourceAndTakesTheFabricName() throws Exception {
		hostSwitch(61002L, "192.0.2.62");
		// This Row is used only for the RESOURCEID it carries, which the three rows below share.
		Row resource = new Row("OpUtilsResources");
		add("OpUtilsResources", "RESOURCEID", resource.get("RESOURCEID"));
		add("IPResources", "RESOURCEID", resource.get("RESOURCEID"), "IPADDRESS", "192.0.2.62", "DNSNAME", "old-name");
		add("SNMPResources", "RESOURCEID", resource.get("RESOURCEID"), "SYSNAME", "old-name");
		// Empty replies give no ports, but the addition still goes ahead.
		serve(reply(), reply(), reply());
		addBehindChecks(61002L);

		// The known address keeps its single IPResources row, which is renamed instead of
		// duplicated.
		assertEquals(1, rows("IPResources", "IPADDRESS", "192.0.2.62").size());
		assertEquals("leaf-61002", rows("IPResources", "IPADDRESS", "192.0.2.62").get(0).get("DNSNAME"));
		assertEquals("leaf-61002", rows("SNMPResources", "RESOURCEID", resource.get("RESOURCEID")).get(0).get("SYSNAME"));
		assertEquals(resource.get("RESOURCEID"), rows("SPMInputConfig", "SWITCHNAME", "aci-leaf-61002").get(0).get("SWITCH_ID"));
	}

	@Test
	void additionFromItsEntryIsRefusedByTheLicence() throws Exception {
		// Comparator 8 means "in", so both settings are set to true; with them set, a direct
		// addACISwitchesInSPM call is refused by the licence check.
		UpdateQuery enable = new UpdateQueryImpl("SystemSettings");
		enable.setUpdateColumn("PROPVAL", "true");
		enable.setCriteria(new Criteria(new Column("SystemSettings", "PROPNAME"), new String[] { "isOpUtilsAddOnEnabled", "addDeviceToIPAM" }, 8));
		DataAccess.update(enable);
		hostSwitch(61003L, "192.0.2.63");
		List<String> warnings = new ArrayList<>();
		// Collects every message logged on the "spm" logger during the call.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				warnings.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger.getLogger("spm").addHandler(handler);
		try {
			ACISwitchDiscovery.getInstance().addACISwitchesInSPM(List.of(new ACIFabricObject(61003L)));
		} finally {
			Logger.getLogger("spm").removeHandler(handler);
		}
		// Exactly one message is logged, and no config row is made.
		assertEquals(List.of("ACISwitchDiscovery.AddSwitchesInSPM Error SPM license exceeded "), warnings);
		assertEquals(0, rows("SPMInputConfig", "SWITCHNAME", "aci-leaf-61003").size());
	}

	@Test
	void rescanReplacesThePortsAndAFailedFetchKeepsThem() throws Exception {
		hostSwitch(61004L, "192.0.2.64");
		// The config and its MOID mapping are inserted directly, so the rescan runs without an
		// addition first.
		Row config = new Row("SPMInputConfig");
		add("SPMInputConfig", "CONFIG_ID", config.get("CONFIG_ID"), "SWITCHNAME", "aci-leaf-61004", "TYPE", "ACI");
		add("SPMMOMapping", "CONFIG_ID", config.get("CONFIG_ID"), "MOID", 61004L);
		ArrayList<Object> ids = new ArrayList<>(List.of(config.get("CONFIG_ID")));
		serve(reply(l1(1, "up", "10G"), l1(2, "up", "10G")), reply(), reply());
		// Takes a list of CONFIG_IDs; the port fetch runs on SPM-ACI-PORT-Thread threads.
		new SPMCsvModifyAction().intiateSwitchScan(ids);
		joinPortScans();
		assertEquals(2, rows("OpUtilsSNMPInterface", "CONFIG_ID", config.get("CONFIG_ID")).size());

		// The second scan reports only port 3. Its ethpm state "down" gives IFOPERSTATUS 2, and
		// the unparsable operSpeed "unknown" leaves the l1 speed 1G, which is 1000000000.
		serve(reply(l1(3, "down", "1G")), reply(ethpm(3, "down", "unknown")), reply());
		new SPMCsvModifyAction().intiateSwitchScan(ids);
		joinPortScans();
		List<Row> ports = rows("OpUtilsSNMPInterface", "CONFIG_ID", config.get("CONFIG_ID"));
		assertEquals(List.of("eth1/3", 2, 1000000000L), List.of(ports.get(0).get("IFDESCR"), ports.get(0).get("IFOPERSTATUS"),
				ports.get(0).get("IFSPEED")));
		// Ports 1 and 2 from the first scan are gone.
		assertEquals(1, ports.size());
		assertNotNull(rows("SPMInputConfig", "CONFIG_ID", config.get("CONFIG_ID")).get(0).get("LAST_SCAN_TIME"));

		// A second controller whose password fails the handler's check, so every fetch through it
		// gets 401.
		add("SDNControllerCredential", "SDNMOID", 61005L, "PROTOCOL", "http", "PORT", server.getAddress().getPort(),
				"USERNAME", "apic6", "PASSWORD", "wrong", "TIMEOUT", 5);
		UpdateQuery otherController = new UpdateQueryImpl("ACIFabricObject");
		otherController.setUpdateColumn("SDNMOID", 61005L);
		otherController.setCriteria(new Criteria(new Column("ACIFabricObject", "ACIFABRICID"), 61004L, 0));
		// Moves the leaf to that controller, so the next rescan fetches nothing and the port rows
		// from the last good scan remain.
		DataAccess.update(otherController);
		add("ManagedObject", "MOID", 61005L, "NAME", "127.0.0.1");
		new SPMCsvModifyAction().intiateSwitchScan(ids);
		joinPortScans();
		assertEquals("eth1/3", rows("OpUtilsSNMPInterface", "CONFIG_ID", config.get("CONFIG_ID")).get(0).get("IFDESCR"));
	}
}
