/*
 * Tests each upgrade step of OpUtilsPostProcessor against the H2 store named by the db.url system
 * property. Each test seeds rows over plain JDBC, calls one step on the shared instance, and
 * compares the resulting rows as '|'-joined strings built by rowsIn. Statements registered through
 * after() are kept in a per-test list and replayed by cleanUp once the test ends, newest first.
 * Tests that touch files under NmsUtil.AIM_ROOT or FileConstants.LIB_DIR, or static NmsUtil flags,
 * restore them in finally blocks. One test instead builds a fresh file store and runs the host's
 * start in a separate JVM.
 */
package com.adventnet.netutils.fw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.h2.tools.RunScript;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each post-upgrade step on rows seeded into the shared store. Every test uses ids of its own and
 * removes its rows afterwards.
 */
class OpUtilsPostProcessorTest {

	/**
	 * The single post-processor every test calls. It is static, so state the steps keep, such as
	 * isNetIdToIPMapMigInProgress, carries over from test to test.
	 */
	private static final OpUtilsPostProcessor P = OpUtilsPostProcessor.getInstance();
	/**
	 * Each entry is {sql, args} for sql(). JUnit 5 makes a new instance for each test method by
	 * default, so the list starts empty in every test.
	 */
	private final List<Object[]> cleanup = new ArrayList<>();

	@BeforeAll
	static void openStore() throws Exception {
		// The return value is ignored. The call runs once, before any test, so that it has acted
		// on the store before the first row is seeded.
		DataAccess.get("StaticProperty", null);
	}

	@AfterEach
	void cleanUp() throws Exception {
		// Entries come out in reverse order of registration because after() inserts at index 0. In
		// toolTasksGetTheirMappingAndSchedulesOnce, the OpUtilsToolToTask delete runs first, then
		// TaskEngine_Task, then Schedule. If one statement throws, the ones after it are skipped
		// and the test fails.
		for (Object[] c : cleanup) {
			sql((String) c[0], (Object[]) c[1]);
		}
	}

	/** Runs after the test, the last registered first. */
	private void after(String sql, Object... args) {
		// Tests register their cleanup before seeding, so rows from a partly finished seed are
		// still removed.
		cleanup.add(0, new Object[] {sql, args});
	}

	static void sql(String sql, Object... args) throws Exception {
		// Opens a new connection for each statement with user sa and an empty password. JDBC
		// connections auto-commit by default, so each change is visible to the step's own
		// connections before the step runs.
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"), "sa", "");
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				// Parameters are bound 1-based, in the order they are given.
				ps.setObject(i + 1, args[i]);
			}
			ps.executeUpdate();
		}
	}

	/** Each row as its values joined with '|'. */
	static List<String> rows(String sql, Object... args) throws Exception {
		return rowsIn(System.getProperty("db.url"), sql, args);
	}

	/** Each row of the store at url as its values joined with '|'. */
	static List<String> rowsIn(String url, String sql, Object... args) throws Exception {
		// Used directly only by the separate-JVM test, whose store differs from db.url; rows()
		// passes db.url.
		List<String> out = new ArrayList<>();
		try (Connection c = DriverManager.getConnection(url, "sa", "");
				PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					StringBuilder sb = new StringBuilder();
					for (int i = 1; i <= n; i++) {
						// StringBuilder.append writes SQL NULL as "null" and booleans as
						// "true"/"false". A row (7101002, NULL) becomes "7101002|null", which is
						// why expected lists contain "null".
						sb.append(i > 1 ? "|" : "").append(rs.getObject(i));
					}
					out.add(sb.toString());
				}
			}
		}
		return out;
	}

	static String one(String sql, Object... args) throws Exception {
		List<String> r = rows(sql, args);
		// Returns null when the query yields no rows. Aggregate queries such as COUNT(*) always
		// give one row, so callers get "0" rather than null.
		return r.isEmpty() ? null : r.get(0);
	}

	static String property(String key) throws Exception {
		// KEY and VALUE are quoted because both are keywords in H2. An absent key gives null,
		// which the ARP test checks.
		return one("SELECT \"VALUE\" FROM StaticProperty WHERE \"KEY\" = ?", key);
	}

	/** Runs a step and waits for the threads it starts. */
	static void joined(Runnable step) throws Exception {
		// A fresh group collects the step's thread and, by default, every thread that thread
		// creates, since a new Thread inherits its creator's group.
		ThreadGroup group = new ThreadGroup("step");
		Thread t = new Thread(group, step);
		t.start();
		t.join();
		// After the step's own thread ends, the array is sized from activeCount plus one.
		// enumerate returns how many live threads it copied, and each is joined. Threads that have
		// already ended are not listed and need no join.
		Thread[] started = new Thread[group.activeCount() + 1];
		for (int i = group.enumerate(started) - 1; i >= 0; i--) {
			started[i].join();
		}
	}

	/**
	 * Standard Java serialization of o. It yields the bytes stored in AD_Authorization.GROUP_ID,
	 * which deserialized reads back.
	 */
	static byte[] serialized(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return bytes.toByteArray();
	}

	static Object deserialized(long authId) throws Exception {
		try (Connection c = DriverManager.getConnection(System.getProperty("db.url"), "sa", "");
				PreparedStatement ps = c.prepareStatement("SELECT GROUP_ID FROM AD_Authorization WHERE AUTH_ID = ?")) {
			ps.setLong(1, authId);
			try (ResultSet rs = ps.executeQuery()) {
				// Expects the row to exist. The GROUP_ID bytes are read back with Java
				// serialization, so the returned type is whatever the step stored, for example a
				// Map or a Long[].
				rs.next();
				return new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(1))).readObject();
			}
		}
	}

	static Properties keys() throws Exception {
		Properties keys = new Properties();
		// Returns an empty Properties when the file does not exist, so a first run still works.
		File file = new File(NmsUtil.AIM_ROOT, "conf/externalKeys.properties");
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				keys.load(in);
			}
		}
		return keys;
	}

	static void storeKeys(Properties keys) throws Exception {
		File file = new File(NmsUtil.AIM_ROOT, "conf/externalKeys.properties");
		// Creates conf under AIM_ROOT if needed. The file is replaced in full, which is how tests
		// put back the copy they saved earlier.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			keys.store(out, null);
		}
	}

	/** Adds keys to the home's key store, keeping those already there. */
	static void addKeys(String... names) throws Exception {
		Properties keys = keys();
		for (String name : names) {
			// Each key gets the value "x", so a survivor can be checked with assertEquals("x",
			// ...).
			keys.setProperty(name, "x");
		}
		storeKeys(keys);
	}

	@Test
	void toolTasksGetTheirMappingAndSchedulesOnce() throws Exception {
		// Tasks use ids id..id+3, and each task's Schedule, TaskEngine_Task and Scheduled_Task
		// rows share that id. Index 0 is CONFIGFILEVIEWER, 1 BM_DATADUMP, 2 BANDWIDTH_MONITOR and
		// 3 SCHEDULED_REPORT.
		long id = 7101000;
		String[] tasks = {"CONFIGFILEVIEWERwflow", "BM_DATADUMPwflow", "BANDWIDTH_MONITORwflow", "SCHEDULED_REPORTwflow"};
		after("DELETE FROM Schedule WHERE SCHEDULE_ID BETWEEN ? AND ?", id, id + 3);
		after("DELETE FROM TaskEngine_Task WHERE TASK_ID BETWEEN ? AND ?", id, id + 3);
		after("DELETE FROM OpUtilsToolToTask WHERE TASK_ID BETWEEN ? AND ?", id, id + 3);
		for (int i = 0; i < tasks.length; i++) {
			sql("INSERT INTO Schedule (SCHEDULE_ID, SCHEDULE_NAME) VALUES (?, ?)", id + i, tasks[i]);
			sql("INSERT INTO TaskEngine_Task (TASK_ID, TASK_NAME) VALUES (?, ?)", id + i, tasks[i]);
			sql("INSERT INTO Scheduled_Task (SCHEDULE_ID, TASK_ID) VALUES (?, ?)", id + i, id + i);
		}
		// CONFIGFILEVIEWER already has a Weekly mapping, which must stay as it is. The SPM_SCHREP_
		// mapping on the SCHEDULED_REPORT task is one the step is expected to drop.
		sql("INSERT INTO OpUtilsToolToTask VALUES ('CONFIGFILEVIEWER', 'CONFIGFILEVIEWER', 'Config File Manager', ?, 'Weekly')", id);
		sql("INSERT INTO OpUtilsToolToTask VALUES ('SPM_SCHREP_', 'SWITCH_PORT_MAPPER', 'Reports', ?, 'Daily')", id + 3);

		// Taken before the call so that a START_DATE of at least this value must have come from
		// the clock during the step.
		long before = System.currentTimeMillis();
		P.addNetworkingToolsTasks();

		// Only the two bandwidth tasks gain Minutely mappings: BANDWIDTH_MONITOR on id+2 and
		// BM_DATADUMP on id+1. CONFIGFILEVIEWER keeps its seeded row, so it appears once.
		assertEquals(List.of("BANDWIDTH_MONITOR|BANDWIDTH_MONITOR|Band Width Monitor|" + (id + 2) + "|Minutely",
				"BM_DATADUMP|BANDWIDTH_MONITOR|BW Data compressor|" + (id + 1) + "|Minutely",
				"CONFIGFILEVIEWER|CONFIGFILEVIEWER|Config File Manager|" + id + "|Weekly"),
				rows("SELECT * FROM OpUtilsToolToTask WHERE TASK_ID BETWEEN ? AND ? ORDER BY 1", id, id + 3));
		// Both bandwidth schedules get an OputilsScheduler text, every 15 minutes for id+1 and
		// every 5 for id+2. Only id+1 also gets a Periodic row, with period 15.
		assertEquals(List.of((id + 1) + "|On 00 : 10, every 15 minutes(s)|Minutely", (id + 2) + "|On 00 : 10, every 5 minutes(s)|Minutely"),
				rows("SELECT * FROM OputilsScheduler WHERE SCHEDULE_ID BETWEEN ? AND ? ORDER BY 1", id, id + 3));
		assertEquals(List.of((id + 1) + "|15"), rows("SELECT SCHEDULE_ID, TIME_PERIOD FROM Periodic WHERE SCHEDULE_ID BETWEEN ? AND ?", id, id + 3));
		assertTrue(Long.parseLong(one("SELECT START_DATE FROM Periodic WHERE SCHEDULE_ID = ?", id + 1)) >= before);
		// The scheduled-report task and its stale tool mapping are removed, not just left
		// unmapped.
		assertEquals(List.of(), rows("SELECT * FROM TaskEngine_Task WHERE TASK_NAME = 'SCHEDULED_REPORTwflow'"));
		assertEquals(List.of(), rows("SELECT * FROM OpUtilsToolToTask WHERE WFTOOL_ID = 'SPM_SCHREP_'"));
	}

	@Test
	void publishColumnsPointToTheModulesInterfaceTable() throws Exception {
		long id = 7102000;
		after("DELETE FROM OPPublishColumns WHERE COLUMN_ID BETWEEN ? AND ?", id, id + 2);
		// IFINDEX and IFSPEED are the columns the step rewrites. IFTYPE, with alias 'c', is a
		// control row that must not change.
		sql("INSERT INTO OPPublishColumns VALUES (?, 'SNMPInterface.IFINDEX', 'a'), (?, 'SNMPInterface.IFSPEED', 'b'), "
				+ "(?, 'SNMPInterface.IFTYPE', 'c')", id, id + 1, id + 2);

		P.updateSPMPublishColumnName();

		// Rewritten rows get the OpUtils table prefix in the name and a quoted "table"."column"
		// alias. The unmatched IFTYPE row keeps both old values.
		assertEquals(List.of("OpUtilsSNMPInterface.IFINDEX|\"OpUtilsSNMPInterface\".\"IFINDEX\"",
				"OpUtilsSNMPInterface.IFSPEED|\"OpUtilsSNMPInterface\".\"IFSPEED\"", "SNMPInterface.IFTYPE|c"),
				rows("SELECT ColumnName, ColumnAlias FROM OPPublishColumns WHERE COLUMN_ID BETWEEN ? AND ? ORDER BY COLUMN_ID", id, id + 2));
	}

	@Test
	void licenceFlagsAreResetWhetherStoredOrNot() throws Exception {
		// One flag is stored as '1' and the other is absent, so the step must both update an
		// existing key and add a missing one. MERGE upserts by key.
		sql("MERGE INTO StaticProperty VALUES ('IPAM_IS_LICENSE_REACHED', '1')");
		sql("DELETE FROM StaticProperty WHERE \"KEY\" = 'SPM_IS_LICENSE_REACHED'");

		P.updateLicenseCheckProperty();

		assertEquals("0", property("IPAM_IS_LICENSE_REACHED"));
		assertEquals("0", property("SPM_IS_LICENSE_REACHED"));
	}

	@Test
	void messagesHiddenWhenTheirTablesHoldMatchingRows() throws Exception {
		long id = 7104000;
		after("DELETE FROM Schedule WHERE SCHEDULE_ID = ?", id);
		after("DELETE FROM EMailAlertConfig WHERE TOOL_ID = 'SWITCH_PORT_MAPPER'");
		after("DELETE FROM AaaUser WHERE USER_ID = ?", id);
		after("DELETE FROM NetworkMonitor WHERE ID = ?", id);
		// Flags are seeded, mostly opposite to the expected result, so each assertion shows the
		// step wrote the value. The second column is HIDDEN.
		sql("MERGE INTO OpMessageState VALUES ('OpUADScanNotConfigured', FALSE), ('OpUSPMEmailNotConfigured', TRUE), "
				+ "('OpUCreateMultiUser', FALSE), ('OpUNoDeviceAddedConfig', TRUE), ('OpUNoDeviceAddedNWM', FALSE), "
				+ "('OpUSwitchNotGrouped', FALSE)");
		// Emptying this table makes OpUNoDeviceAddedConfig expected to turn from hidden to shown.
		// The table is not refilled afterwards.
		sql("DELETE FROM ConfigFileInputConfig");
		// A schedule whose name starts with IPAM_AD_FETCH_ is the row expected to hide
		// OpUADScanNotConfigured.
		sql("INSERT INTO Schedule VALUES (?, 'IPAM_AD_FETCH_corp')", id);
		// An e-mail config row exists for SWITCH_PORT_MAPPER with value 0, yet
		// OpUSPMEmailNotConfigured is expected to become shown (false).
		sql("MERGE INTO EMailAlertConfig VALUES ('SWITCH_PORT_MAPPER', 0)");
		sql("INSERT INTO AaaUser VALUES (?, 'operator')", id);
		sql("INSERT INTO NetworkMonitor VALUES (?)", id);

		P.handleMessageFramwork();

		// OpUSwitchNotGrouped is expected hidden without any row seeded for it here, so that
		// result rests on what the shared store already holds.
		assertEquals(List.of("OpUADScanNotConfigured|true", "OpUCreateMultiUser|true", "OpUNoDeviceAddedConfig|false",
				"OpUNoDeviceAddedNWM|true", "OpUSPMEmailNotConfigured|false", "OpUSwitchNotGrouped|true"),
				rows("SELECT * FROM OpMessageState WHERE ACTION_NAME IN ('OpUADScanNotConfigured', 'OpUSPMEmailNotConfigured', "
						+ "'OpUCreateMultiUser', 'OpUNoDeviceAddedConfig', 'OpUNoDeviceAddedNWM', 'OpUSwitchNotGrouped') ORDER BY 1"));
	}

	@Test
	void addOnLicenceByProduct() throws Exception {
		// The static product flags are saved here and restored in finally, so later tests see the
		// values they started with even if an assertion fails.
		boolean opUtils = NmsUtil.isOpUtils;
		boolean opm = NmsUtil.isOPM;
		File addOn = new File(FileConstants.LIB_DIR, "AddOn_oputils_Essential.xml");
		addOn.getParentFile().mkdirs();
		// Whatever the cases leave, the add-on flag is set back to 'true' after the test.
		after("UPDATE SystemSettings SET PROPVAL = 'true' WHERE PROPNAME = 'isOpUtilsAddOnEnabled'");
		sql("MERGE INTO OpMessageState VALUES ('OpUAddOnLicense', TRUE)");
		try {
			// The module's own edition: the add-on files and the flag stay.
			addOn.createNewFile();
			NmsUtil.isOpUtils = true;
			NmsUtil.isOPM = false;
			P.setIPAMAddonLicenseFalseInOPM();
			assertTrue(addOn.exists());
			assertEquals("true", one("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'isOpUtilsAddOnEnabled'"));

			// A product without the add-on: its files go, the flag stays.
			NmsUtil.isOpUtils = false;
			P.setIPAMAddonLicenseFalseInOPM();
			assertFalse(addOn.exists());
			assertEquals("true", one("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'isOpUtilsAddOnEnabled'"));
			assertEquals("true", one("SELECT HIDDEN FROM OpMessageState WHERE ACTION_NAME = 'OpUAddOnLicense'"));

			// OPM: the add-on is switched off and its licence message shown.
			addOn.createNewFile();
			NmsUtil.isOPM = true;
			P.setIPAMAddonLicenseFalseInOPM();
			assertTrue(addOn.exists());
			assertEquals("false", one("SELECT PROPVAL FROM SystemSettings WHERE PROPNAME = 'isOpUtilsAddOnEnabled'"));
			// The licence message, seeded hidden and still hidden after case two, must be shown
			// once the add-on is switched off.
			assertEquals("false", one("SELECT HIDDEN FROM OpMessageState WHERE ACTION_NAME = 'OpUAddOnLicense'"));
		} finally {
			NmsUtil.isOpUtils = opUtils;
			NmsUtil.isOPM = opm;
			addOn.delete();
		}
	}

	@Test
	void ipamModuleEnabledAndShown() throws Exception {
		after("DELETE FROM ITOMUserModules WHERE MODULE = 'TESTMOD'");
		sql("UPDATE ITOMUserModules SET IS_ENABLED = FALSE, IS_VISIBLE = FALSE WHERE MODULE = 'IPAM'");
		// TESTMOD is a control row with both flags false. The step must change only the IPAM row.
		sql("INSERT INTO ITOMUserModules VALUES ('TESTMOD', FALSE, FALSE)");

		P.enableIPAMModule();

		assertEquals(List.of("IPAM|true|true", "TESTMOD|false|false"),
				rows("SELECT * FROM ITOMUserModules WHERE MODULE IN ('IPAM', 'TESTMOD') ORDER BY 1"));
	}

	@Test
	void switchesOfTheOldTaskMoveToTheDefaultGroup() throws Exception {
		long id = 7106000;
		after("DELETE FROM SPMInputConfig WHERE CONFIG_ID BETWEEN ? AND ?", id, id + 1);
		// TASK_ID 1 is the value the step replaces. TASK_ID 42 is a control row that must stay as
		// it is.
		sql("INSERT INTO SPMInputConfig (CONFIG_ID, SWITCHNAME, TASK_ID) VALUES (?, 'sw-a', 1), (?, 'sw-b', 42)", id, id + 1);
		String defaultGroup = one("SELECT TASK_ID FROM GroupNameTask WHERE GROUPNAME = 'Default Group' AND TOOL_ID = 'SWITCH_PORT_MAPPER'");
		// Guards the assertion below: if the default group's task id were 1, a switch that moved
		// and one that stayed would look the same.
		assertFalse("1".equals(defaultGroup));

		P.updateTaskID();

		assertEquals(List.of(defaultGroup, "42"), rows("SELECT TASK_ID FROM SPMInputConfig WHERE CONFIG_ID BETWEEN ? AND ? ORDER BY CONFIG_ID", id, id + 1));
	}

	@Test
	void subnetsTakeThePublicCredential() throws Exception {
		long id = 7107000;
		after("DELETE FROM CredentialManager WHERE CREDENTIALID BETWEEN ? AND ?", id, id + 1);
		after("DELETE FROM SubNetwork WHERE NETID = ?", id);
		// Two credentials, 'private' first and 'public' second, so choosing by lowest id would
		// pick the wrong one. The subnet starts on credential 99, which is not in
		// CredentialManager.
		sql("INSERT INTO CredentialManager VALUES (?), (?)", id, id + 1);
		sql("INSERT INTO SnmpCredentialDetails VALUES (?, 'private'), (?, 'public')", id, id + 1);
		sql("INSERT INTO SubNetwork (NETID, NETWORKADDRESS, HOSTIPSTART, HOSTIPEND, STATUS, CREDENTIALID) VALUES (?, '10.71.7.0', 1, 2, 1, 99)", id);

		P.updateCredentialIDforExistingSubnets();

		assertEquals("public", one("SELECT READCOMMUNITY FROM SnmpCredentialDetails WHERE CREDENTIALID = "
				+ "(SELECT CREDENTIALID FROM SubNetwork WHERE NETID = ?)", id));
	}

	@Test
	void ownersAreDeleted() throws Exception {
		// The step is expected to empty the whole table, including rows the store already held, so
		// no cleanup is registered.
		sql("INSERT INTO Owner VALUES (7108000), (7108001)");

		P.deleteExistingOwnerTableEntries();

		assertEquals("0", one("SELECT COUNT(*) FROM Owner"));
	}

	@Test
	void adDomainStatusCopiedOnlyForDigitsUpToFour() throws Exception {
		long id = 7109000;
		after("DELETE FROM ADDomain WHERE DOMAIN_ID BETWEEN ? AND ?", id, id + 4);
		// Values cover one digit up to four ('3'), a digit above four ('5'), text ('ok'), NULL and
		// a negative number ('-1'). Only '3' is expected to reach LAST_SCAN_STATUS_INT.
		sql("INSERT INTO ADDomain (DOMAIN_ID, LAST_SCAN_STATUS) VALUES (?, '3'), (?, '5'), (?, 'ok'), (?, NULL), (?, '-1')",
				id, id + 1, id + 2, id + 3, id + 4);

		P.updateExistingADDomainStatusEntries();

		assertEquals(List.of("3", "null", "null", "null", "null"),
				rows("SELECT LAST_SCAN_STATUS_INT FROM ADDomain WHERE DOMAIN_ID BETWEEN ? AND ? ORDER BY DOMAIN_ID", id, id + 4));
	}

	@Test
	void subnetsOutsideTheTreeGoUnderTheDefaultGroup() throws Exception {
		long id = 7110000;
		after("DELETE FROM SubNetwork WHERE NETID BETWEEN ? AND ?", id, id + 1);
		after("DELETE FROM TreeGroups WHERE GROUPNAME IN ('10.71.10.0', 'Lab10') OR GID = ?", id);
		// Subnet id is in no tree group. Subnet id+1 is already placed under group Lab10 (GID id,
		// parent 1, ISLEAF 0), and that placement must not change.
		sql("INSERT INTO SubNetwork (NETID, NETWORKADDRESS, HOSTIPSTART, HOSTIPEND, STATUS) VALUES "
				+ "(?, '10.71.10.0', 1, 2, 1), (?, '10.71.11.0', 1, 2, 1)", id, id + 1);
		sql("INSERT INTO TreeGroups VALUES (?, 'Lab10')", id);
		sql("INSERT INTO TreeRelation VALUES (?, 1, 0)", id);
		sql("INSERT INTO TreeToSubNet VALUES (?, ?)", id, id + 1);

		P.addMissingSubnetsInTree();

		// The missing subnet gets a new group named after its network address, with parent 1 and
		// ISLEAF 1. Its generated GID is unknown, so cleanup deletes by group name.
		assertEquals(List.of(id + "|10.71.10.0|1|1", (id + 1) + "|Lab10|1|0"),
				rows("SELECT t.NETID, g.GROUPNAME, r.PID, r.ISLEAF FROM TreeToSubNet t JOIN TreeGroups g ON g.GID = t.GID "
						+ "JOIN TreeRelation r ON r.GID = t.GID WHERE t.NETID BETWEEN ? AND ? ORDER BY t.NETID", id, id + 1));
	}

	@Test
	void switchesOutsideTheTreeGoUnderTheDefaultGroup() throws Exception {
		long id = 7111000;
		after("DELETE FROM SPMInputConfig WHERE CONFIG_ID BETWEEN ? AND ?", id, id + 1);
		after("DELETE FROM SPMTreeGroups WHERE GROUPNAME IN ('sw-11', 'Lab11')");
		// Same layout as the subnet case on the SPM tables: sw-11 is unplaced, and sw-12 sits
		// under Lab11.
		sql("INSERT INTO SPMInputConfig (CONFIG_ID, SWITCHNAME) VALUES (?, 'sw-11'), (?, 'sw-12')", id, id + 1);
		sql("INSERT INTO SPMTreeGroups VALUES (?, 'Lab11')", id);
		sql("INSERT INTO SPMTreeRelation VALUES (?, 1, 0)", id);
		sql("INSERT INTO SPMTreeToSwitch VALUES (?, ?)", id, id + 1);

		P.addMissingSwitchInTree();

		// The unplaced switch gets a new group named after SWITCHNAME, with parent 1 and ISLEAF 1.
		assertEquals(List.of(id + "|sw-11|1|1", (id + 1) + "|Lab11|1|0"),
				rows("SELECT t.CONFIG_ID, g.GROUPNAME, r.PID, r.ISLEAF FROM SPMTreeToSwitch t JOIN SPMTreeGroups g ON g.GID = t.GID "
						+ "JOIN SPMTreeRelation r ON r.GID = t.GID WHERE t.CONFIG_ID BETWEEN ? AND ? ORDER BY t.CONFIG_ID", id, id + 1));
	}

	/** Roles id..id+2 named ipamWrite, spmWrite, spmRead; id+3 implies all three, id+4 ipamWrite and spmRead, id+5 spmRead. */
	private void roles(long id) throws Exception {
		after("DELETE FROM AaaRole WHERE ROLE_ID BETWEEN ? AND ?", id, id + 5);
		sql("INSERT INTO AaaRole VALUES (?, 'ipamWrite'), (?, 'spmWrite'), (?, 'spmRead'), (?, 'all'), (?, 'ipam'), (?, 'read')",
				id, id + 1, id + 2, id + 3, id + 4, id + 5);
		// Each pair is (role, implied role). For example, (id+4, id) and (id+4, id+2) make 'ipam'
		// imply ipamWrite and spmRead.
		sql("INSERT INTO AaaImpliedRole VALUES (?, ?), (?, ?), (?, ?), (?, ?), (?, ?), (?, ?)",
				id + 3, id, id + 3, id + 1, id + 3, id + 2, id + 4, id, id + 4, id + 2, id + 5, id + 2);
	}

	@Test
	void writeAccessKeptOnlyForUsersWithTheWriteRole() throws Exception {
		long id = 7112000;
		roles(id);
		after("DELETE FROM AaaUser WHERE USER_ID BETWEEN ? AND ?", id, id + 2);
		after("DELETE FROM OpUUserScopeForGroup WHERE USER_ID BETWEEN ? AND ?", id, id + 2);
		after("DELETE FROM OpUUserScopeForDevice WHERE USER_ID BETWEEN ? AND ?", id, id + 2);
		// User id+u is linked to role id+3+u through login, account and authorized-role rows that
		// share the user's id. That gives user0 'all', user1 'ipam' and user2 'read'.
		for (int u = 0; u < 3; u++) {
			sql("INSERT INTO AaaUser VALUES (?, ?)", id + u, "user" + u);
			sql("INSERT INTO AaaLogin VALUES (?, ?, ?)", id + u, id + u, "user" + u);
			sql("INSERT INTO AaaAccount VALUES (?, ?)", id + u, id + u);
			sql("INSERT INTO AaaAuthorizedRole VALUES (?, ?)", id + u, id + 3 + u);
			for (int tool = 1; tool <= 2; tool++) {
				// Tools 1 and 2 each get group and device scopes with WRITE_ACCESS TRUE, so the
				// step can only take write away.
				sql("INSERT INTO OpUUserScopeForGroup VALUES (?, ?, 1, TRUE)", tool, id + u);
				sql("INSERT INTO OpUUserScopeForDevice VALUES (?, ?, 1, TRUE)", tool, id + u);
			}
		}

		P.roleBasedWriteAccessUpdate();

		// Tool 1 follows ipamWrite and tool 2 follows spmWrite. user0 keeps both, user1 keeps only
		// tool 1 because 'ipam' gives SPM read only, and user2's 'read' clears both.
		List<String> expected = List.of(id + "|1|true", id + "|2|true", (id + 1) + "|1|true", (id + 1) + "|2|false",
				(id + 2) + "|1|false", (id + 2) + "|2|false");
		assertEquals(expected, rows("SELECT USER_ID, Tool_ID, WRITE_ACCESS FROM OpUUserScopeForGroup WHERE USER_ID BETWEEN ? AND ? ORDER BY 1, 2", id, id + 2));
		assertEquals(expected, rows("SELECT USER_ID, Tool_ID, WRITE_ACCESS FROM OpUUserScopeForDevice WHERE USER_ID BETWEEN ? AND ? ORDER BY 1, 2", id, id + 2));
	}

	@Test
	void writeAccessKeptForWriteRolesOfTwoAuthorizedRoles() throws Exception {
		long id = 7121000;
		roles(id);
		after("DELETE FROM AaaUser WHERE USER_ID = ?", id);
		after("DELETE FROM OpUUserScopeForGroup WHERE USER_ID = ?", id);
		after("DELETE FROM OpUUserScopeForDevice WHERE USER_ID = ?", id);
		// In roles(), spmWrite is the target of other roles but has no implied-role row of its
		// own. This row gives it one, naming itself.
		sql("INSERT INTO AaaImpliedRole VALUES (?, ?)", id + 1, id + 1);
		sql("INSERT INTO AaaUser VALUES (?, 'user0')", id);
		sql("INSERT INTO AaaLogin VALUES (?, ?, 'user0')", id, id);
		sql("INSERT INTO AaaAccount VALUES (?, ?)", id, id);
		// IPAM write through role 'ipam', SPM write through role spmWrite.
		sql("INSERT INTO AaaAuthorizedRole VALUES (?, ?), (?, ?)", id, id + 4, id, id + 1);
		for (int tool = 1; tool <= 2; tool++) {
			sql("INSERT INTO OpUUserScopeForGroup VALUES (?, ?, 1, TRUE)", tool, id);
			sql("INSERT INTO OpUUserScopeForDevice VALUES (?, ?, 1, TRUE)", tool, id);
		}

		P.roleBasedWriteAccessUpdate();

		assertEquals(List.of("1|true", "2|true"), rows("SELECT Tool_ID, WRITE_ACCESS FROM OpUUserScopeForGroup WHERE USER_ID = ? ORDER BY 1", id));
		assertEquals(List.of("1|true", "2|true"), rows("SELECT Tool_ID, WRITE_ACCESS FROM OpUUserScopeForDevice WHERE USER_ID = ? ORDER BY 1", id));
	}

	@Test
	void adGroupsRewrittenWithTheirAccess() throws Exception {
		long id = 7113000;
		roles(id);
		after("DELETE FROM ADInfo WHERE AD_ID BETWEEN ? AND ?", id, id + 1);
		// AD id is mapped to role id+3 ('all'). AD id+1 has no role of its own, and its group
		// filter id maps it to role id+5 ('read').
		sql("INSERT INTO ADInfo VALUES (?, ?), (?, NULL)", id, id + 3, id + 1);
		sql("INSERT INTO ADGroupFilter VALUES (?, ?, ?)", id, id + 1, id + 5);
		// Domain-wide IPAM rights of AD id, SPM rights of AD id+1's group filter, and another module's row.
		sql("INSERT INTO AD_Authorization VALUES (?, ?, 5, 1, NULL, ?), (?, ?, 5, 2, ?, ?), (?, ?, 3, 1, NULL, ?)",
				id, id, serialized(new Long[] {10L, 11L}), id + 1, id + 1, id, serialized(new Long[] {20L}),
				id + 2, id, serialized(new Long[] {30L}));

		P.updateAccessForAd();

		// Serialized Long[] group lists become maps from group id to 1 under 'all' and to 0 under
		// the filter's 'read' role. The row with 3 keeps its Long[] as it was.
		assertEquals(Map.of(10L, 1, 11L, 1), deserialized(id));
		assertEquals(Map.of(20L, 0), deserialized(id + 1));
		assertEquals(List.of(30L), List.of((Long[]) deserialized(id + 2)));
	}

	@Test
	void ipHistoryTakesTheResourceMacPageByPage() throws Exception {
		long id = 7114000;
		after("DELETE FROM OpUtilsResources WHERE RESOURCEID BETWEEN ? AND ?", id, id + 1);
		after("DELETE FROM IPHistory WHERE ID BETWEEN ? AND ?", id, id + 149);
		sql("INSERT INTO OpUtilsResources VALUES (?), (?)", id, id + 1);
		sql("INSERT INTO IPResources (RESOURCEID, IPADDRESS, MACADDRESS) VALUES (?, '10.71.14.1', 'AA:BB:CC:00:00:01'), "
				+ "(?, '10.71.14.2', NULL)", id, id + 1);
		// 150 rows, so the step's paging has more than a handful of rows to go through. Only rows
		// 0 to 2 carry a resource id, and id+2 refers to a resource that was never inserted.
		for (int i = 0; i < 150; i++) {
			// The first row's resource has a MAC, the second's none, the third's is gone, the rest have none.
			sql("INSERT INTO IPHistory (ID, IPADDRESS, RESOURCEID, MACADDRESS, DESCRIPTION) VALUES (?, '10.71.14.1', ?, 'old', 'old')",
					id + i, i < 3 ? id + i : null);
		}

		P.addOldIPHistoryDataToModifiedTable();

		assertEquals("AA:BB:CC:00:00:01|opu.alert.NEW_DEVICE_DETECTED", one("SELECT MACADDRESS, DESCRIPTION FROM IPHistory WHERE ID = ?", id));
		// The 149 rows without a resource MAC, whatever the reason, all end with MAC '-' and the
		// removed-device description, replacing 'old'.
		assertEquals(List.of("-|opu.spm.DEVICE_REMOVED|149"), rows("SELECT MACADDRESS, DESCRIPTION, COUNT(*) FROM IPHistory "
				+ "WHERE ID BETWEEN ? AND ? GROUP BY MACADDRESS, DESCRIPTION", id + 1, id + 149));
	}

	@Test
	void merakiControllersLeaveTheRouterTable() throws Exception {
		long id = 7115000;
		after("DELETE FROM RouterDetails WHERE ID BETWEEN ? AND ?", id, id + 1);
		// Only the 'meraki' row has a MOID and a RouterCLI row. The 'router' row with a NULL MOID
		// is the control.
		sql("INSERT INTO RouterDetails (ID, ROUTERNAME, MOID) VALUES (?, 'meraki', 7), (?, 'router', NULL)", id, id + 1);
		sql("INSERT INTO RouterCLI (RID, CLIPORTNO) VALUES (?, 22)", id);

		P.deleteCiscoMerakiControllerFromRouterTable();

		assertEquals(List.of("router"), rows("SELECT ROUTERNAME FROM RouterDetails WHERE ID BETWEEN ? AND ?", id, id + 1));
		// The deleted router's CLI row must go with it.
		assertEquals(List.of(), rows("SELECT * FROM RouterCLI WHERE RID = ?", id));
	}

	@Test
	void unusedKeysAndScriptsRemovedAndMicrosoftDhcpGetsWinRMDefaults() throws Exception {
		long id = 7116000;
		after("DELETE FROM DHCPServers WHERE DHCPServerID BETWEEN ? AND ?", id, id + 1);
		Properties saved = keys();
		// Five keys the steps should drop, plus ddi.keep16, which must survive. The file's earlier
		// contents were saved just above and are written back in finally.
		addKeys("ddi.macfilter", "ddi.ipreservation", "ddi.macfiltering", "ddi.ipaddrreserve", "ddi.unifieddhcp1", "ddi.keep16");
		File scripts = new File(NmsUtil.AIM_ROOT, "conf/OpManager/application/scripts");
		scripts.mkdirs();
		File other = new File(scripts, "Other16.ps1");
		for (String name : new String[] {"DHCPScripts.ps1", "DHCPReservations.ps1", other.getName()}) {
			new File(scripts, name).createNewFile();
		}
		// Server type 1 starts with the same non-default WinRM settings as type 2, so only a
		// rewrite of type 1 can make the rows differ.
		sql("INSERT INTO DHCPServers (DHCPServerID, ServerType_Int, AUTH_TYPE, WINRM_MODE, PROTOCOL, MANAGEMENT_STATUS, PORT_NO) "
				+ "VALUES (?, 1, 'Kerberos', 'Manual', 'HTTPS', FALSE, 5986), (?, 2, 'Kerberos', 'Manual', 'HTTPS', FALSE, 5986)", id, id + 1);
		try {
			// The three steps run in this order, and the assertions check their combined effect,
			// not each step on its own.
			P.removeUnusedExternalKeysAndFiles();
			P.removeUnusedScriptFiles();
			P.removeOldDHCPScriptKey();

			Properties keys = keys();
			for (String gone : new String[] {"ddi.macfilter", "ddi.ipreservation", "ddi.macfiltering", "ddi.ipaddrreserve", "ddi.unifieddhcp1"}) {
				assertNull(keys.getProperty(gone), gone);
			}
			assertEquals("x", keys.getProperty("ddi.keep16"));
			assertFalse(new File(scripts, "DHCPScripts.ps1").exists());
			assertFalse(new File(scripts, "DHCPReservations.ps1").exists());
			assertTrue(other.exists());
			// Type 1 ends on Negotiate, AlwaysOn, HTTP, managed, port 5985. Type 2 keeps its
			// Kerberos/Manual/HTTPS/5986 values.
			assertEquals(List.of("Negotiate|AlwaysOn|HTTP|true|5985", "Kerberos|Manual|HTTPS|false|5986"),
					rows("SELECT AUTH_TYPE, WINRM_MODE, PROTOCOL, MANAGEMENT_STATUS, PORT_NO FROM DHCPServers "
							+ "WHERE DHCPServerID BETWEEN ? AND ? ORDER BY DHCPServerID", id, id + 1));
		} finally {
			// The two DHCP scripts are expected to be gone already. Only the kept script needs
			// deleting here.
			other.delete();
			storeKeys(saved);
		}
	}

	/** The groups named DNS_SERVERS or LabX, or holding GID 5: GID (5 or other), name, parent, leaf flag, subnet. */
	private static List<String> dnsTree() throws Exception {
		// Generated GIDs are shown as 'other' so expected rows do not depend on them. LEFT JOINs
		// give "null" for a group with no relation or subnet.
		return rows("SELECT CASE WHEN g.GID = 5 THEN '5' ELSE 'other' END, g.GROUPNAME, r.PID, r.ISLEAF, t.NETID FROM TreeGroups g "
				+ "LEFT JOIN TreeRelation r ON r.GID = g.GID LEFT JOIN TreeToSubNet t ON t.GID = g.GID "
				+ "WHERE g.GID = 5 OR g.GROUPNAME IN ('opu.ipam.DNS_SERVERS', 'LabX') ORDER BY g.GID");
	}

	@Test
	void dnsServerGroupTakesGid5InEachCase() throws Exception {
		long id = 7117000;
		String dns = "opu.ipam.DNS_SERVERS";
		// Whatever state the cases end in, GID 5 goes back to being the root DNS group, and any
		// other DNS or LabX group is deleted.
		after("MERGE INTO TreeRelation VALUES (5, 0, 0)");
		after("MERGE INTO TreeGroups VALUES (5, 'opu.ipam.DNS_SERVERS')");
		after("DELETE FROM TreeGroups WHERE GID <> 5 AND GROUPNAME IN ('opu.ipam.DNS_SERVERS', 'LabX')");
		after("DELETE FROM SubNetwork WHERE NETID = ?", id);
		sql("INSERT INTO SubNetwork (NETID, NETWORKADDRESS, HOSTIPSTART, HOSTIPEND, STATUS) VALUES (?, '10.71.17.0', 1, 2, 1)", id);
		sql("MERGE INTO TreeGroups VALUES (5, 'opu.ipam.DNS_SERVERS')");
		sql("MERGE INTO TreeRelation VALUES (5, 0, 0)");

		// Already in place: nothing changes.
		P.updateDNSServerTreeEntries();
		assertEquals(List.of("5|" + dns + "|0|0|null"), dnsTree());

		// GID 5 held by a leaf group with a subnet: left alone on a central server. Moving it out
		// with no DNS group elsewhere: hostStartMovesAnOldGroupOutOfGid5.
		sql("UPDATE TreeGroups SET GROUPNAME = 'LabX' WHERE GID = 5");
		sql("UPDATE TreeRelation SET PID = 1, ISLEAF = 1 WHERE GID = 5");
		sql("INSERT INTO TreeToSubNet VALUES (5, ?)", id);
		System.setProperty("serverRole", "1");
		try {
			P.updateDNSServerTreeEntries();
		} finally {
			System.clearProperty("serverRole");
		}
		assertEquals(List.of("5|LabX|1|1|" + id), dnsTree());

		// A DNS group elsewhere while GID 5 is held: GID 5 is still taken over.
		sql("INSERT INTO TreeGroups VALUES (?, 'opu.ipam.DNS_SERVERS')", id);
		// serverRole is cleared by now. GID 5 becomes the root DNS group, LabX moves to a new GID
		// keeping parent 1, ISLEAF 1 and its subnet, and the DNS group at GID id stays, with no
		// relation.
		P.updateDNSServerTreeEntries();
		assertEquals(List.of("5|" + dns + "|0|0|null", "other|" + dns + "|null|null|null", "other|LabX|1|1|" + id), dnsTree());

		// A DNS group elsewhere and GID 5 free: nothing changes.
		sql("DELETE FROM TreeGroups WHERE GID = 5 OR GROUPNAME = 'LabX'");
		P.updateDNSServerTreeEntries();
		assertEquals(List.of("other|" + dns + "|null|null|null"), dnsTree());

		// No group at all: GID 5 is made a root.
		sql("DELETE FROM TreeGroups WHERE GID = ?", id);
		P.updateDNSServerTreeEntries();
		assertEquals(List.of("5|" + dns + "|0|0|null"), dnsTree());
	}

	/**
	 * A store left by an earlier release, whose GID 5 is a group of the user's, opened and upgraded
	 * by the host's start in a JVM of its own.
	 */
	@Test
	void hostStartMovesAnOldGroupOutOfGid5() throws Exception {
		File home = new File("target/upgraded-store").getAbsoluteFile();
		// Only the data file is deleted, so each run starts from the schema scripts. delete() just
		// returns false when the file does not exist.
		new File(home, "db/oputils.mv.db").delete();
		String url = "jdbc:h2:file:" + home + "/db/oputils";
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
			// Both schema scripts come from the test classpath and run in order on the empty file
			// store, the host's first.
			for (String script : new String[] {"/host-schema.sql", "/oputils-schema.sql"}) {
				RunScript.execute(c, new InputStreamReader(getClass().getResourceAsStream(script), StandardCharsets.UTF_8));
			}
			// Turns GID 5, which the scripts set up, into a user leaf group under parent 1 holding
			// subnet 900, as an earlier release could leave it.
			s.execute("UPDATE TreeGroups SET GROUPNAME = 'Lab Group' WHERE GID = 5");
			s.execute("UPDATE TreeRelation SET PID = 1, ISLEAF = 1 WHERE GID = 5");
			s.execute("INSERT INTO SubNetwork (NETID, NETWORKADDRESS, HOSTIPSTART, HOSTIPEND, STATUS) VALUES (900, '10.9.0.0', 1, 2, 1)");
			s.execute("INSERT INTO TreeToSubNet VALUES (5, 900)");
		}
		// Same JDK and classpath as the test. server.dir and db.url point the child at the new
		// store, and its output and errors go to postprocess.log under the store directory.
		Process host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dserver.dir=" + home, "-Ddb.url=" + url, "com.adventnet.host.HostStart", "postprocess")
				.redirectErrorStream(true).redirectOutput(new File(home, "postprocess.log")).start();
		// Exit code 0 is the only signal from the child. Any failure is read from postprocess.log.
		assertEquals(0, host.waitFor());
		// The inner JOIN on TreeRelation lists only groups with a relation. Lab Group must keep
		// its parent, leaf flag and subnet under a new GID while GID 5 becomes the DNS root.
		assertEquals(List.of("1|Default Group|0|0|null", "5|opu.ipam.DNS_SERVERS|0|0|null", "new|Lab Group|1|1|900"), rowsIn(url,
				"SELECT CASE WHEN g.GID IN (1, 5) THEN CAST(g.GID AS VARCHAR) ELSE 'new' END, g.GROUPNAME, r.PID, r.ISLEAF, t.NETID FROM TreeGroups g "
				+ "JOIN TreeRelation r ON r.GID = g.GID LEFT JOIN TreeToSubNet t ON t.GID = g.GID ORDER BY g.GID"));
	}

	@Test
	void switchArpStoppedOnlyWhenTheOldSettingExists() throws Exception {
		after("DELETE FROM StaticProperty WHERE \"KEY\" IN ('DisableSwitchARPCollection_May21', 'STOP_ALL_SWITCHES_ARP_COLLECTION')");
		// Both keys are removed first, so the first call shows the step adds nothing when the old
		// key is absent.
		sql("DELETE FROM StaticProperty WHERE \"KEY\" IN ('DisableSwitchARPCollection_May21', 'STOP_ALL_SWITCHES_ARP_COLLECTION')");

		P.updateStopSwitchARPExistingCus();
		assertNull(property("STOP_ALL_SWITCHES_ARP_COLLECTION"));

		// The old key holds 'false', yet the new key becomes 'true'. So the old key's presence,
		// not its value, decides the result.
		sql("INSERT INTO StaticProperty VALUES ('DisableSwitchARPCollection_May21', 'false')");
		P.updateStopSwitchARPExistingCus();
		assertEquals("true", property("STOP_ALL_SWITCHES_ARP_COLLECTION"));
	}

	@Test
	void netIdToIpMappingBuiltInBatchesSkippingSubnetsToApprove() throws Exception {
		long id = 7118000;
		after("DELETE FROM StaticProperty WHERE \"KEY\" = 'IS_OPU_NETID_TO_RESID_MIGRATION_DONE'");
		after("DELETE FROM SubNetwork WHERE NETID BETWEEN ? AND ?", id, id + 121);
		sql("DELETE FROM StaticProperty WHERE \"KEY\" = 'IS_OPU_NETID_TO_RESID_MIGRATION_DONE'");
		// 120 subnets of two hosts, one of 300 hosts and one yet to approve; stale rows in each delete batch.
		for (int i = 0; i < 122; i++) {
			// Starts 1,000,000 apart keep every range disjoint. i = 120 spans 121,000,000 to
			// 121,000,299, which is 300 addresses with inclusive ends.
			long start = 1_000_000L * (i + 1);
			sql("INSERT INTO SubNetwork (NETID, NETWORKADDRESS, HOSTIPSTART, HOSTIPEND, STATUS) VALUES (?, ?, ?, ?, ?)",
					id + i, "10.72." + i + ".0", start, start + (i == 120 ? 299 : 1), i == 121 ? 3 : 1);
		}
		// Stale mappings with address 5 are placed at the first subnet, the 61st and the one
		// awaiting approval.
		sql("INSERT INTO NETIDToIPMapping VALUES (?, 5), (?, 5), (?, 5)", id, id + 60, id + 121);

		// The step starts threads of its own, so joined waits for them before anything is checked.
		joined(P::migrateNetIdToResID);

		assertEquals("true", property("IS_OPU_NETID_TO_RESID_MIGRATION_DONE"));
		// 120 two-host subnets give 240 rows inside their ranges.
		assertEquals("240", one("SELECT COUNT(*) FROM NETIDToIPMapping m JOIN SubNetwork s ON s.NETID = m.NETID "
				+ "WHERE m.NETID BETWEEN ? AND ? AND m.ADDRINLONG BETWEEN s.HOSTIPSTART AND s.HOSTIPEND", id, id + 119));
		assertEquals("300|121000000|121000299", one("SELECT COUNT(*), MIN(ADDRINLONG), MAX(ADDRINLONG) FROM NETIDToIPMapping WHERE NETID = ?", id + 120));
		// The stale row of the subnet awaiting approval (id+121) is expected to go as well, even
		// though that subnet gets no mapping.
		assertEquals("0", one("SELECT COUNT(*) FROM NETIDToIPMapping WHERE NETID BETWEEN ? AND ? AND ADDRINLONG = 5", id, id + 121));
		// Every subnet but the one with STATUS 3 is marked mapped, 121 in all. The unapproved one
		// keeps NULL.
		assertEquals(List.of("true|121", "null|1"), rows("SELECT IS_IP_MAPPING_ADDED, COUNT(*) FROM SubNetwork "
				+ "WHERE NETID BETWEEN ? AND ? GROUP BY IS_IP_MAPPING_ADDED ORDER BY 1 DESC NULLS LAST", id, id + 121));
		assertFalse(OpUtilsPostProcessor.isNetIdToIPMapMigInProgress);

		// Once done, a rerun leaves the mapping as it is.
		sql("DELETE FROM NETIDToIPMapping WHERE NETID = ?", id);
		joined(P::migrateNetIdToResID);
		assertEquals("0", one("SELECT COUNT(*) FROM NETIDToIPMapping WHERE NETID = ?", id));
	}

	@Test
	void routerCliPortFollowsItsOptionAndOldScriptKeysGo() throws Exception {
		long id = 7119000;
		after("DELETE FROM RouterDetails WHERE ID BETWEEN ? AND ?", id, id + 3);
		Properties saved = keys();
		addKeys("ddi.unifieddhcp", "ddi.unifieddns", "ddi.unifieddns1");
		// CLIOPTION '1' and '2' are expected to give port 23, '3' port 22, and NULL leaves the
		// seeded 2000.
		sql("INSERT INTO RouterDetails (ID, CLIOPTION) VALUES (?, '1'), (?, '2'), (?, '3'), (?, NULL)", id, id + 1, id + 2, id + 3);
		sql("INSERT INTO RouterCLI (RID, CLIPORTNO) VALUES (?, 2000), (?, 2000), (?, 2000), (?, 2000)", id, id + 1, id + 2, id + 3);
		try {
			P.updateRouterCLIPortNumber();

			assertEquals(List.of("23", "23", "22", "2000"), rows("SELECT CLIPORTNO FROM RouterCLI WHERE RID BETWEEN ? AND ? ORDER BY RID", id, id + 3));
			Properties keys = keys();
			assertNull(keys.getProperty("ddi.unifieddhcp"));
			assertNull(keys.getProperty("ddi.unifieddns"));
			// Removal matches whole key names: ddi.unifieddns goes while ddi.unifieddns1 stays.
			assertEquals("x", keys.getProperty("ddi.unifieddns1"));
		} finally {
			storeKeys(saved);
		}
	}

	@Test
	void supernetGroupsWithoutSupernetDeleted() throws Exception {
		long id = 7120000;
		after("DELETE FROM TreeGroups WHERE GID BETWEEN ? AND ?", id, id + 3);
		after("DELETE FROM SuperNetwork WHERE SUPERNETID = ?", id);
		sql("INSERT INTO SuperNetwork VALUES (?)", id);
		// All four groups hang under parent 1. The first three have ISLEAF 3, and 'leaf' has
		// ISLEAF 1 and no supernet.
		sql("INSERT INTO TreeGroups VALUES (?, 'kept'), (?, 'gone'), (?, 'bare'), (?, 'leaf')", id, id + 1, id + 2, id + 3);
		sql("INSERT INTO TreeRelation VALUES (?, 1, 3), (?, 1, 3), (?, 1, 3), (?, 1, 1)", id, id + 1, id + 2, id + 3);
		// 'kept' points to supernet id, which exists. 'gone' points to id+1, which is not in
		// SuperNetwork. 'bare' has no supernet link.
		sql("INSERT INTO TreeToSuperNet VALUES (?, ?), (?, ?)", id, id, id + 1, id + 1);

		P.deleteEmptySupernetTreeGroups();

		// Groups with ISLEAF 3 survive only when they point to an existing supernet. The 'leaf'
		// group is not touched even though it has no supernet.
		assertEquals(List.of("kept", "leaf"), rows("SELECT GROUPNAME FROM TreeGroups WHERE GID BETWEEN ? AND ? ORDER BY GID", id, id + 3));
	}
}
