/*
 * Applies a set of independent maintenance steps to the persistence layer, the file system and
 * stored keys: tool-to-task mappings, renamed publish columns, license and tray-icon settings,
 * tree groups for subnets, switches and DNS servers, role-based write access, AD group scopes, IP
 * history, DHCP and router CLI settings, and a subnet-to-address mapping table. A single shared
 * instance, obtained through getInstance, exposes each step as a public method that catches and
 * logs its own exceptions, so one failing step does not stop the caller from running the next.
 * Most steps load rows into a DataObject, change them in memory and save them with one DataAccess
 * update or add call. The only state shared across calls is the singleton and the volatile
 * migration flag. Some steps chain into private helpers: the tray-icon install, the AD access
 * update and the DHCP script cleanup.
 */
package com.adventnet.netutils.fw;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.ITOMObjectInputStream;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.message.handler.OPUMsgHandler;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.nmap.utils.NmapUpgradeUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.netutils.fw.util.OPUADScopeHandler;
import com.adventnet.netutils.ipam.IPAMTreeAction;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.manageengine.opmanager.server.ADCredentialHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.math.NumberUtils;

public class OpUtilsPostProcessor {

	private static Logger logger = Logger
			.getLogger(OpUtilsPostProcessor.class.getName());

	/**
	 * Created lazily by getInstance; the synchronized accessor makes concurrent first calls share
	 * one instance.
	 */
	private static OpUtilsPostProcessor oputilsPostProcessor = null;
	/**
	 * Set to true by startNetIdToIpMigration once it starts rebuilding the mapping table, and
	 * reset to false on every exit after that point, including the error path. It is volatile so
	 * threads that poll it without a lock see the update.
	 */
	public static volatile boolean isNetIdToIPMapMigInProgress = false;

	/**
	 * Locks on the class so two threads calling this at the same moment cannot each create an
	 * instance.
	 */
	public synchronized static OpUtilsPostProcessor getInstance() {
		if (oputilsPostProcessor == null) {
			oputilsPostProcessor = new OpUtilsPostProcessor();
		}
		return oputilsPostProcessor;
	}

	private OpUtilsPostProcessor() {
	}

	/**
	 * Removes the tool and task rows of two retired workflow ids, then makes sure each of three
	 * workflow tasks has a tool-to-task mapping. It loads the existing mappings and the
	 * TaskEngine_Task and Scheduled_Task rows of the three "<tool>wflow" tasks. For each task that
	 * has no mapping, it inserts one, plus scheduler rows for the two minutely tools. A task whose
	 * name matches none of the three branches is left alone.
	 */
	public void addNetworkingToolsTasks() {
		try {

			// Any failure of these two deletes is swallowed on purpose, so the mapping checks
			// below still run.
			try {
				Criteria criteria = new Criteria(new Column(
						"OpUtilsToolToTask", "WFTOOL_ID"), new String[] {
						"SPM_SCHREP_", "FB_DATABASE_BACKUP" },
						8);
				DataAccess.delete("OpUtilsToolToTask", criteria);
				criteria = new Criteria(new Column("TaskEngine_Task",
						"TASK_NAME"), new String[] { "SCHEDULED_REPORTwflow",
						"FB_DATABASE_BACKUPwflow" }, 8);
				DataAccess.delete("TaskEngine_Task", criteria);
			} catch (Exception exc) {
			}

			Criteria criteria = new Criteria(new Column("OpUtilsToolToTask",
					"WFTOOL_ID"), new String[] { "CONFIGFILEVIEWER",
					"BM_DATADUMP", "BANDWIDTH_MONITOR" }, 8);
			// Both tables are read into one DataObject, so each task's Scheduled_Task row can be
			// found in memory by TASK_ID without another query.
			List tableNames = new ArrayList();
			tableNames.add("TaskEngine_Task");
			tableNames.add("Scheduled_Task");

			DataObject toolToTaskObj = DataAccess.get("OpUtilsToolToTask",
					criteria);
			criteria = new Criteria(new Column("TaskEngine_Task", "TASK_NAME"),
					new String[] { "CONFIGFILEVIEWERwflow", "BM_DATADUMPwflow",
							"BANDWIDTH_MONITORwflow" }, 8);
			DataObject taskEngObj = DataAccess.get(tableNames, criteria);
			for (Iterator itr = taskEngObj.getRows("TaskEngine_Task"); itr
					.hasNext();) {
				Row taskEngineRow = (Row) itr.next();

				if (taskEngineRow != null) {
					// String concatenation turns a null column into the text "null". new
					// Long("null") then throws, which ends the loop for all remaining tasks
					// through the outer catch.
					String taskName = "" + taskEngineRow.get("TASK_NAME");
					String taskId = "" + taskEngineRow.get("TASK_ID");
					criteria = new Criteria(new Column("Scheduled_Task",
							"TASK_ID"), new Long(taskId), 0);
					// If a task has no Scheduled_Task row, getRow gives null and the next
					// statement throws, which also stops the whole loop rather than only this
					// task.
					Row scheduledTaskRow = taskEngObj.getRow("Scheduled_Task",
							criteria);
					String scheduleId = ""
							+ scheduledTaskRow.get("SCHEDULE_ID");
					if (taskName.equalsIgnoreCase("CONFIGFILEVIEWERwflow")) {
						criteria = new Criteria(new Column("OpUtilsToolToTask",
								"WFTOOL_ID"),
								new String[] { "CONFIGFILEVIEWER" },
								8);
						Row toolToTaskRow = toolToTaskObj.getRow(
								"OpUtilsToolToTask", criteria);

						// A mapping is added only when none exists for this WFTOOL_ID, so running
						// the method again adds no duplicate rows.
						if (toolToTaskRow == null) {
							// Each insert has its own try, so one failing tool does not stop the
							// others.
							try {
								toolToTaskRow = new Row("OpUtilsToolToTask");
								toolToTaskRow.set("TOOL_ID", "CONFIGFILEVIEWER");
								toolToTaskRow.set("TOOLNAME",
										"Config File Manager");
								toolToTaskRow.set("WFTOOL_ID",
										"CONFIGFILEVIEWER");
								toolToTaskRow.set("TASK_ID", new Long(taskId));
								toolToTaskRow.set("TYPE", "Daily");

								DataObject dataObject = new WritableDataObject();
								dataObject.addRow(toolToTaskRow);

								DataAccess.add(dataObject);
							} catch (Exception exc) {
								logger.log(Level.WARNING, "Unable to add the CONFIGFILEVIEWER tool task mapping in addNetworkingToolsTasks() : {0}", exc);
							}
						}
					} else if (taskName.equalsIgnoreCase("BM_DATADUMPwflow")) {
						criteria = new Criteria(new Column("OpUtilsToolToTask",
								"WFTOOL_ID"), new String[] { "BM_DATADUMP" },
								8);
						Row toolToTaskRow = toolToTaskObj.getRow(
								"OpUtilsToolToTask", criteria);

						if (toolToTaskRow == null) {
							try {
								toolToTaskRow = new Row("OpUtilsToolToTask");
								toolToTaskRow.set("TOOL_ID",
										"BANDWIDTH_MONITOR");
								toolToTaskRow.set("TOOLNAME",
										"BW Data compressor");
								toolToTaskRow.set("WFTOOL_ID", "BM_DATADUMP");
								toolToTaskRow.set("TASK_ID", new Long(taskId));
								toolToTaskRow.set("TYPE", "Minutely");

								// The scheduler and Periodic rows reuse the SCHEDULE_ID of the
								// task's existing schedule. TIME_PERIOD 15 is the same number as
								// in the "every 15 minutes" recurrence text, and START_DATE is the
								// current time in milliseconds.
								Row opuScheRow = new Row("OputilsScheduler");
								opuScheRow.set("SCHEDULE_ID", new Long(
										scheduleId));
								opuScheRow.set("RECURRENCE_DETAILS",
										"On 00 : 10, every 15 minutes(s)");
								opuScheRow.set("RECURRENCE_TYPE", "Minutely");

								Row periodicRow = new Row("Periodic");
								periodicRow.set("SCHEDULE_ID", new Long(
										scheduleId));
								periodicRow.set("TIME_PERIOD", new Long("15"));
								periodicRow.set("START_DATE", Long
										.valueOf(Calendar.getInstance()
												.getTimeInMillis()));

								// The three rows go into one DataObject, so a single
								// DataAccess.add call inserts them together. If the add fails, the
								// warning below is logged and the other tools are still checked.
								DataObject dataObject = new WritableDataObject();
								dataObject.addRow(toolToTaskRow);
								dataObject.addRow(opuScheRow);
								dataObject.addRow(periodicRow);

								DataAccess.add(dataObject);
							} catch (Exception exc) {
								logger.log(Level.WARNING, "Unable to add the BM_DATADUMP tool task mapping in addNetworkingToolsTasks() : {0}", exc);
							}
						}

					} else if (taskName
							.equalsIgnoreCase("BANDWIDTH_MONITORwflow")) {
						criteria = new Criteria(new Column("OpUtilsToolToTask",
								"WFTOOL_ID"),
								new String[] { "BANDWIDTH_MONITOR" },
								8);
						Row toolToTaskRow = toolToTaskObj.getRow(
								"OpUtilsToolToTask", criteria);

						if (toolToTaskRow == null) {
							try {
								toolToTaskRow = new Row("OpUtilsToolToTask");
								toolToTaskRow.set("TOOL_ID",
										"BANDWIDTH_MONITOR");
								toolToTaskRow.set("TOOLNAME",
										"Band Width Monitor");
								toolToTaskRow.set("WFTOOL_ID",
										"BANDWIDTH_MONITOR");
								toolToTaskRow.set("TASK_ID", new Long(taskId));
								toolToTaskRow.set("TYPE", "Minutely");

								// Unlike the data-dump branch, this one adds no Periodic row; only
								// the mapping and the scheduler description are inserted.
								Row opuScheRow = new Row("OputilsScheduler");
								opuScheRow.set("SCHEDULE_ID", new Long(
										scheduleId));
								opuScheRow.set("RECURRENCE_DETAILS",
										"On 00 : 10, every 5 minutes(s)");
								opuScheRow.set("RECURRENCE_TYPE", "Minutely");

								DataObject dataObject = new WritableDataObject();
								dataObject.addRow(toolToTaskRow);
								dataObject.addRow(opuScheRow);

								DataAccess.add(dataObject);
							} catch (Exception exc) {
								logger.log(Level.WARNING, "Unable to add the BANDWIDTH_MONITOR tool task mapping in addNetworkingToolsTasks() : {0}", exc);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			logger
					.log(
							Level.WARNING,
							"Exception Occurred in addNetworkingToolsTasks() in OpUtilsPostProcessor.java, {0}",
							ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Renames three publish-column entries from the SNMPInterface table prefix to
	 * OpUtilsSNMPInterface, and rewrites each alias as a double-quoted table.column pair. All
	 * three rows are loaded with one query and edited in memory. Rows that are absent are skipped,
	 * and nothing is written when none of the three exist. For example, if only IFSPEED is
	 * present, only that row changes and one update call saves it.
	 */
	public void updateSPMPublishColumnName() {
		try {

			SelectQuery selQuery = new SelectQueryImpl(new Table(
					"OPPublishColumns"));
			selQuery.addSelectColumn(new Column(null, "*"));

			Criteria criteria = new Criteria(new Column("OPPublishColumns",
					"ColumnName"), new String[] { "SNMPInterface.IFINDEX",
					"SNMPInterface.IFSPEED", "SNMPInterface.IFDESCR" },
					8);

			selQuery.setCriteria(criteria);

			DataObject dataObject = DataAccess.get(selQuery);

			if (dataObject != null
					&& dataObject.size("OPPublishColumns") > 0) {
				criteria = new Criteria(new Column("OPPublishColumns",
						"ColumnName"), "SNMPInterface.IFINDEX",
						0);
				Row row = dataObject.getRow("OPPublishColumns", criteria);

				if (row != null) {
					row.set("ColumnName", "OpUtilsSNMPInterface.IFINDEX");
					row.set("ColumnAlias",
							"\"OpUtilsSNMPInterface\".\"IFINDEX\"");
					dataObject.updateRow(row);
				}

				criteria = new Criteria(new Column("OPPublishColumns",
						"ColumnName"), "SNMPInterface.IFSPEED",
						0);
				row = dataObject.getRow("OPPublishColumns", criteria);

				if (row != null) {
					row.set("ColumnName", "OpUtilsSNMPInterface.IFSPEED");
					row.set("ColumnAlias",
							"\"OpUtilsSNMPInterface\".\"IFSPEED\"");
					dataObject.updateRow(row);
				}

				criteria = new Criteria(new Column("OPPublishColumns",
						"ColumnName"), "SNMPInterface.IFDESCR",
						0);
				row = dataObject.getRow("OPPublishColumns", criteria);

				if (row != null) {
					row.set("ColumnName", "OpUtilsSNMPInterface.IFDESCR");
					row.set("ColumnAlias",
							"\"OpUtilsSNMPInterface\".\"IFDESCR\"");
					dataObject.updateRow(row);
				}
				// One update call commits whichever of the three rows were changed above.
				DataAccess.update(dataObject);
			}

		} catch (Exception ex) {
			logger
					.log(
							Level.WARNING,
							"Exception occurred in updateSPMPublishColumnName123059() in OpUtilsPostProcessor.java || Exception :: {0}",
							ex);
			ex.printStackTrace();
		}

	}

	/**
	 * Resets both license-reached markers to "0". If the first update throws, the second marker is
	 * not reset.
	 */
	public void updateLicenseCheckProperty() {
		try {
			CommonUtil.updateStaticPropertyValue("IPAM_IS_LICENSE_REACHED", "0");
			CommonUtil.updateStaticPropertyValue("SPM_IS_LICENSE_REACHED", "0");
		} catch (Exception ex) {
			logger
					.log(
							Level.WARNING,
							"Exception occurred in updateLicenseCheckInDataBase() in OpUtilsPostProcessor.java || Exception :: {0}",
							ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets up the tray icon once, and only on Windows when the proType system property is
	 * "OPUTILS". It deletes other modules' tray executables and sets trayDisplayName in
	 * DefaultBrandProps.properties. It then runs the tray script to remove and re-add the
	 * shortcut. The TrayIconStatus property acts as a run-once marker: it is written only when the
	 * add command succeeds, so a failed install is retried on the next call. A missing proType
	 * property makes equals throw; the exception is caught and logged.
	 */
	public void installOpUtilsTrayIcon() {

		FileOutputStream defaultRebrandOutput = null;
		try {
			String osName = System.getProperty("os.name");
			String edition = System.getProperty("proType");
			logger.log(Level.WARNING,
					"installOpUtilsTrayIcon method:: Trayicon intall osName : {0} , edition : {1}",new Object[]{osName,edition});
			if (osName.startsWith("Win")) {
				if (edition.equals("OPUTILS")) {
					
					String productHome = PureUtils.rootDir + File.separator;
					deleteOtherModuleTrayIcon(productHome + "bin"
							+ File.separator);
					String statusVal = CommonUtil
							.getStaticPropertyValue("TrayIconStatus");
					logger.log(Level.WARNING,
							"OpUtils TrayIconStatus in db : {0}", statusVal);
					// Only a missing property triggers the install; any stored value, not just
					// "true", skips it.
					if (statusVal == null) {

						final File defaultRebrandFile = new File(productHome
								+ "conf" + File.separator
								+ "OpManager"
								+ File.separator
								+ "DefaultBrandProps.properties");
						Properties defaultBrandProps = new Properties();
						// The file is fully read and its input stream closed before the output
						// stream is opened. Opening a FileOutputStream truncates the same file, so
						// loading afterwards would lose every existing key.
						try (FileInputStream defaultRebrandInput = new FileInputStream(
								defaultRebrandFile)) {
							defaultBrandProps.load(defaultRebrandInput);
						}

						// Set required values in Properties
						defaultBrandProps.setProperty("trayDisplayName",
								"ManageEngine OpUtils");

						// Store the Properties
						defaultRebrandOutput = new FileOutputStream(
								defaultRebrandFile);
						// store writes back all loaded keys plus the changed one. With a null
						// comment, the only header line is the timestamp that Properties.store
						// always writes.
						defaultBrandProps.store(defaultRebrandOutput,
								null);
						// The result of the remove command is ignored; only the result of adding
						// the shortcut decides whether the status marker is saved.
						runTrayIconCommand("removeTrayIcon");
						boolean result = runTrayIconCommand("addTrayIconShortcut");
						if (result) {
							DataObject dobj = DataAccess.constructDataObject();
							Row sRow = new Row("StaticProperty");
							sRow.set("KEY", "TrayIconStatus");
							sRow.set("VALUE", "true");
							dobj.addRow(sRow);
							DataAccess.add(dobj);
						} else {
							logger.log(Level.WARNING,
									"Unable to install OpUtils Tray Icon....");
						}
					}
				}
			}
		} catch (Exception ex) {
			logger
					.log(
							Level.WARNING,
							"Exception occurred in installOpUtilsTrayIcon() in OpUtilsPostProcessor.java || Exception :: {0}",
							ex);
			ex.printStackTrace();
		} finally {
			try {
				if (defaultRebrandOutput != null) {
					defaultRebrandOutput.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs trayIcon.bat from the server bin directory with the flags for the given action. It
	 * waits up to 90 seconds (1000 * 90 = 90,000 ms). It returns false for an unknown action, an
	 * exception, a timeout or a non-zero exit.
	 */
	private boolean runTrayIconCommand(String trayIconAction) {
		try {

			final List<String> cmdList = new ArrayList<String>();
			cmdList.add("\"" + FileConstants.BIN_DIR + "trayIcon.bat\"");
			if (trayIconAction.equalsIgnoreCase("removeTrayIcon")) {
				cmdList.add("-r");
				cmdList.add("l");
			} else if (trayIconAction.equalsIgnoreCase("addTrayIconShortcut")) {
				cmdList.add("-shortcut");
				cmdList.add("7");
			} else {
				return false;
			}
			logger
					.log(
							Level.WARNING,
							"Execution command :: {0} in runTrayIconCommand() in OpUtilsPostProcessor.java ",
							cmdList);
			final ProcessBuilder pb = new ProcessBuilder(cmdList);
			// The process runs in server.dir/bin, while the script path itself comes from
			// FileConstants.BIN_DIR.
			pb.directory(new File(System.getProperty("server.dir")
					+ File.separator + "bin"));
			final Process p = pb.start();
			p.getErrorStream().close();
			long now = System.currentTimeMillis();
			long timeoutInMillis = 1000L * 90;
			long finish = now + timeoutInMillis;
			// Polls every 10 ms until the process ends. Once the deadline has passed, destroy is
			// called on each further pass until the process is gone, and the exit code is then
			// checked.
			while (isAlive(p)) {
				Thread.sleep(10);
				if (System.currentTimeMillis() > finish) {
					p.destroy();
				}
			}
			if (p.exitValue() != 0) {
				return false;
			}

		} catch (Exception ex) {
			logger
					.log(
							Level.WARNING,
							"Exception occurred in runTrayIconCommand() in OpUtilsPostProcessor.java || Exception :: {0}",
							ex);
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Process.exitValue throws IllegalThreadStateException while the process is still running, so
	 * catching it means "alive" and a normal return means it has ended.
	 */
	public boolean isAlive(Process p) {
		try {
			p.exitValue();
			return false;
		} catch (IllegalThreadStateException e) {
			return true;
		}
	}

	/**
	 * Deletes the other modules' tray-icon executables from the given directory. Files that do not
	 * exist are skipped, and the result of delete is not checked. An exception stops the remaining
	 * deletions and is logged without details.
	 */
	private void deleteOtherModuleTrayIcon(String dir) {
		try {
			String[] otherModules = { "OpManagerTrayIcon.exe",
					"OpManagerProbeTrayIcon.exe", "OpManagerCentralTrayIcon.exe",
					"FirewallAnalyzerTrayIcon.exe", "NetFlowAnalyzerTrayIcon.exe",
					"NetworkConfigurationManagerTrayIcon.exe",
					"OpManagerNexusCentralTrayIcon.exe",
					"OpManagerNexusProbeTrayIcon.exe" };
			for (int i = 0; i < otherModules.length; i++) {
				File f = new File(dir + otherModules[i]);
				if (f.exists()) {
					f.delete();
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,
					"OpUtils Unable to delete other module trayicon files : ");
		}
	}

	/**
	 * Passes the message framework a series of table and message-key pairs. A null third argument
	 * means no extra criteria is given for that table. The calls run in the order shown, and an
	 * exception from any of them skips all later calls.
	 */
	public void handleMessageFramwork() {
		try {
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("RouterDetails",
					"OpURouterisnotadded", null);
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SUBNET_V6",
					"OpUIpv6Globalisnotadded", null);
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SUBNET_V6",
					"OpUIpv6isnotadded", null);
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("RouterDetails",
					"OpUAdConfigured", null);
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("RouterDetails",
					"OpUWmiSettingsNotConfigured", null);

			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("IPAMSummary",
					"OpUSubnetisnotadded", null);
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SPMSummary",
					"OpUSwitchisnotadded", null);
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("CFColumnList",
					"OpUCustomColumnisnotadded", null);
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("BWInterfaces",
					"OpUNoDeviceAddedBWM", null);

			OPUMsgHandler.checkWhetherToHideOrUnHideMessage(
					"ConfigFileInputConfig", "OpUNoDeviceAddedConfig", null);

			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("DHCPServers",
					"OpUNoDeviceAddedDHCP", null);
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage(
					"NetworkMonitor", "OpUNoDeviceAddedNWM", null);
			
			// This message is hidden outright, without checking any table.
			MessageProvider.getInstance().hideMessageForAction("OpUSwitchNotGrouped");
			// The criteria matches schedule names against the pattern IPAM_AD_FETCH_*, so only
			// those schedules count for this message.
			Criteria criteria = new Criteria(new Column("Schedule",
					"SCHEDULE_NAME"), "IPAM_AD_FETCH_*",
					2);
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("Schedule","OpUADScanNotConfigured",criteria);
			
			criteria = new Criteria(new Column("EMailAlertConfig",
					"TOOL_ID"), "SWITCH_PORT_MAPPER",
					0);
			// The tool id and STATUS conditions are combined with and, so a row must satisfy both
			// to count.
			criteria = criteria.and(new Criteria(new Column(
					"EMailAlertConfig", "STATUS"), 1,
					0));
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("EMailAlertConfig","OpUSPMEmailNotConfigured",criteria);
			
			// The criteria is built on FIRST_NAME compared with the default admin user name
			// returned by CommonUtil.
			criteria = new Criteria(new Column(
					"AaaUser", "FIRST_NAME"), CommonUtil.getDefaultAdminUser(),
					1);
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("AaaUser","OpUCreateMultiUser",criteria);


		} catch (Exception ex) {
			ex.printStackTrace();
			logger
					.log(
							Level.WARNING,
							"Exception occurred in handleMessageFramwork() in OpUtilsPostProcessor.java || Exception :: {0}",
							ex);
		}
	}

	/**
	 * Works in two phases. First, when none of the listed product flags is set and the server role
	 * is not 2 (or the edition is enterprise), it deletes five add-on XML files from the lib
	 * directory and returns. Otherwise, for the listed products, roles or proType values, it sets
	 * the isOpUtilsAddOnEnabled system setting to "false" and unhides the add-on license message.
	 * When neither condition holds, nothing changes.
	 */
	public void setIPAMAddonLicenseFalseInOPM() {
		try {
			// Example: with isOpUtils false, server role 2 and a non-enterprise edition, the
			// middle term is false, so this block is skipped. Role 2 then matches the second
			// condition, and the setting is set to false.
			if (!NmsUtil.isOpUtils
					&& (!(NmsUtil.getServerRole() == 2) || NCMEEUtil
							.getInstance().isEnterpriseEdition())
					&& !NmsUtil.isOPM && !NmsUtil.isOPMPLUS
					&& !NmsUtil.isNetFlow && !NmsUtil.isNetFlowDE) {
				File file = new File(FileConstants.LIB_DIR
						+ "AddOn_oputils_NETFLOW.xml");
				if (file.exists()) {
					file.delete();
				}
				file = new File(FileConstants.LIB_DIR
						+ "AddOn_oputils_NFADE.xml");
				if (file.exists()) {
					file.delete();
				}
				file = new File(FileConstants.LIB_DIR
						+ "AddOn_oputils_Essential.xml");
				if (file.exists()) {
					file.delete();
				}
				file = new File(FileConstants.LIB_DIR
						+ "AddOn_oputils_Enterprise.xml");
				if (file.exists()) {
					file.delete();
				}
				file = new File(FileConstants.LIB_DIR
						+ "AddOn_oputils_OPMMSP.xml");
				if (file.exists()) {
					file.delete();
				}
				return;
			}
			// An empty default keeps the equals checks below from failing when proType is unset.
			String productType = System.getProperty("proType", "");
			logger.log(Level.WARNING,
					"OpUtilsPostProcessor :: setIPAMAddonLicenseFalseInOPM :: Product Type :: {0}",productType);
			if (NmsUtil.isNetFlow || NmsUtil.isNetFlowDE
					|| NmsUtil.isOPM
					|| NmsUtil.getServerRole() == 2
					|| NmsUtil.getServerRole() == 1
					|| productType.equals("Essential")
					|| productType.equals("Enterprise")
					|| productType.equals("OPMPLUSEnterprise")) {

				UpdateQuery updateQuery = new UpdateQueryImpl("SystemSettings");
				Criteria criteria = new Criteria(new Column("SystemSettings",
						"PROPNAME"), "isOpUtilsAddOnEnabled",
						0);

				updateQuery.setUpdateColumn("PROPVAL", "false");
				updateQuery.setCriteria(criteria);
				DataAccess.update(updateQuery);
				MessageProvider.getInstance().unhideMessageForAction("OpUAddOnLicense");
				logger.log(Level.WARNING,"OpUtilsPostProcessor :: setIPAMAddonLicenseFalseInOPM :: OpUtils Addon license - Pre-Requisties done !!!");
			}
		} catch (Exception ex) {
			logger
					.log(
							Level.WARNING,
							"Exception occurred in setIPAMAddonLicenseFalseInOPM() in OpUtilsPostProcessor.java || Exception :: {0}",
							ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Removes six files by exact name from MIBS_DIR. Five names have no extension and one does, so
	 * only files with exactly these names are deleted. Missing files are skipped.
	 */
	public void deleteDuplicateMibs() {
		try {

			logger.log(Level.WARNING, "Going to delete duplicate mibs from folder...");
			String[] duplicateMibs = { "IF-MIB", "SNMPv2-MIB", "CISCO-SMI","IANAifType-MIB","SNMP-FRAMEWORK-MIB","SNMPv2-CONF.my.txt" };

			File file;
			for (int i = 0; i < duplicateMibs.length; i++) {
				file = new File(FileConstants.MIBS_DIR, duplicateMibs[i]);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception ex) {
			logger
					.log(
							Level.WARNING,
							"Exception occurred in deleteDuplicateMibs() in OpUtilsPostProcessor.java || Exception :: {0}",
							ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Marks the IPAM module row both enabled and visible; if no such row exists, the update
	 * changes nothing.
	 */
	public void enableIPAMModule() {
		try {

			UpdateQuery query = new UpdateQueryImpl("ITOMUserModules");
			query.setUpdateColumn("IS_ENABLED", true);
			query.setUpdateColumn("IS_VISIBLE", true);
			query.setCriteria(new Criteria(new Column("ITOMUserModules",
					"MODULE"), "IPAM", 0));
			DataAccess.update(query);

		} catch (Exception ex) {
			logger
					.log(
							Level.WARNING,
							"Exception occurred in enableIPAMModule() in OpUtilsPostProcessor.java || Exception :: {0}",
							ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Moves switch configs whose TASK_ID is 1 to the task id of "Default Group" for the switch
	 * port tool. Rows with any other TASK_ID are left alone.
	 */
	public void updateTaskID() {
		try {

			UpdateQuery query = new UpdateQueryImpl("SPMInputConfig");
			Long taskId = GroupNameTaskUtil.getGroupID("Default Group",
					"SWITCH_PORT_MAPPER");
			query.setUpdateColumn("TASK_ID", taskId);
			query.setCriteria(new Criteria(new Column("SPMInputConfig",
					"TASK_ID"), 1, 0));
			DataAccess.update(query);

		} catch (Exception ex) {
			logger
					.log(
							Level.WARNING,
							"Exception occurred in updateTaskID() in OpUtilsPostProcessor.java || Exception :: {0}",
							ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Looks up the credential whose SNMP read community is "public" and writes its CREDENTIALID
	 * into SubNetwork. The update query sets no criteria, so the value goes into every SubNetwork
	 * row.
	 */
	public void updateCredentialIDforExistingSubnets() {
		try {
			logger
					.log(
							Level.WARNING,
							"Going to update Credential Id column value in subnetwork table");

			SelectQueryImpl credentialQuery = new SelectQueryImpl(new Table(
					"CredentialManager"));
			credentialQuery.addSelectColumn(new Column("CredentialManager",
					"*"));
			credentialQuery.addSelectColumn(new Column(
					"SnmpCredentialDetails", "*"));
			credentialQuery.addJoin(new Join("CredentialManager",
					"SnmpCredentialDetails", new String[] { "CREDENTIALID" },
					new String[] { "CREDENTIALID" }, 1));
			Criteria credentialCriteria = new Criteria(new Column(
					"SnmpCredentialDetails", "READCOMMUNITY"), "public",
					0);
			credentialQuery.setCriteria(credentialCriteria);
			DataObject dObj = DataAccess.get(credentialQuery);
			String credentialID = null;
			if (dObj != null) {
				Row CredIdRow = dObj.getFirstRow("SnmpCredentialDetails");
				// The id is stored as its string form, taken from the first matching credential
				// row only.
				credentialID = "" + CredIdRow.get("CREDENTIALID");
			}
			UpdateQuery updateQuery = new UpdateQueryImpl("SubNetwork");
			updateQuery.setUpdateColumn("CREDENTIALID", credentialID);
			DataAccess.update(updateQuery);
			logger
					.log(Level.WARNING,
							"Credential Id column value in subnetwork table has been updated");
		} catch (Exception ex) {
			logger
					.log(
							Level.WARNING,
							"Exception occurred in updateCredentialIDforExistingSubnets() in OpUtilsPostProcessor.java || Exception :: {0}",
							ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes four stored external keys, then runs the directory rename and dependency install on
	 * one worker thread. It waits at most 600 seconds (10 minutes) for them. Timeout, interruption
	 * and execution errors are logged rather than thrown. The final log line runs in every case,
	 * because all exceptions are caught before it.
	 */
	public void upgradeNmap() {
		logger.log(Level.WARNING,"====>>>> Nmap Upgrade (7.95 to Nmap 7.95-Only DLL Changes)"+" Started in OpUtilsPostProcessor.java");
		try {
			
			ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("oputils", "nmapLin64");
			ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("oputils", "nmapWin64");
			ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("oputils", "npcap");
			ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("oputils", "vcredist");

			final ExecutorService executor = Executors.newSingleThreadExecutor();
			final Callable<Object> task = new Callable<Object>() {
				// The task catches its own exceptions and returns null, so the wait below reports
				// ExecutionException only for errors that are not Exceptions.
				public Object call() {
					try {
						NmapUpgradeUtil.getInstance().renameNmapDirectory();
						NmapUpgradeUtil.getInstance().installNmapDependencies();
					} catch (Exception ex) {
						logger
								.log(
										Level.WARNING,
										"Exception Occurred in upgradeNmap() in OpUtilsPostProcessor.java {0}",
										ex);
					}
					return null;
				}
			};
			final Future<Object> future = executor.submit(task);
			try {
				future.get(600, TimeUnit.SECONDS);
			} catch (TimeoutException ex) {
				logger
					.log(
						Level.WARNING,
						"TimeoutException Occurred in upgradeNmap() in OpUtilsPostProcessor.java {0}",
						ex);
			} catch (InterruptedException ex) {
				logger
					.log(
						Level.WARNING,
						"InterruptedException :: upgradeNmap() in OpUtilsPostProcessor.java : {0}",
						ex);
			} catch (ExecutionException ex) {
				logger
					.log(Level.WARNING,
						"ExecutionException ::  upgradeNmap() in OpUtilsPostProcessor.java : {0}",
						ex);
			} finally {
				// Cancelling with interrupt has no effect once the task has finished. After a
				// timeout it interrupts the worker. shutdown then stops the executor from taking
				// new tasks, without waiting for a running one.
				future.cancel(true);
				if (executor != null && !executor.isShutdown()) {
					executor.shutdown();
				}
			}
		} catch(Exception ex) {
			logger.log(Level.WARNING,"Exception occurred in upgradeNmap() in OpUtilsPostProcessor.java || Exception :: {0}",ex);
			ex.printStackTrace();
		}
		logger.log(Level.WARNING,"Nmap Upgrade Completed Successfully : upgradeNmap() in OpUtilsPostProcessor.java");
	}


	/**
	 * Loads the OWNERID column of Owner. Only when at least one row exists does it delete Owner
	 * rows using a criteria on OWNERID with a null value. Failures are printed and not logged.
	 */
	public void deleteExistingOwnerTableEntries() {
		try{
			logger.log(Level.INFO,"deleteExistingOwnerTableEntries called.....");
			SelectQueryImpl query = new SelectQueryImpl(new Table("Owner"));
        	query.addSelectColumn(new Column("Owner", "OWNERID"));
        	DataObject dataObject = DataAccess.get(query);
			if(dataObject != null){
				Row adUserRow = dataObject.getRow("Owner");
				if(adUserRow != null){
					DataAccess.delete("Owner", new Criteria(new Column("Owner", "OWNERID"), null, 1));
					logger.log(Level.INFO,"<<<<<<< Existing Owner table rows deleted >>>>>>>");
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	
	// Copies numeric LAST_SCAN_STATUS values into LAST_SCAN_STATUS_INT
	public void updateExistingADDomainStatusEntries(){
		// Reads every ADDomain row selected by the criteria on LAST_SCAN_STATUS. A status is
		// copied only when it is all digits and at most 4; for example "3" becomes 3, while "12",
		// "-1" and "abc" are skipped. All changed rows are saved with one update after the loop.
		try{
			logger.log(Level.INFO,"====>>>> updateExistingADDomainStatusEntries() Started in OpUtilsPostProcessor.java");
			SelectQueryImpl query = new SelectQueryImpl(new Table("ADDomain"));
        	query.addSelectColumn(new Column("ADDomain", "DOMAIN_ID"));
		query.addSelectColumn(new Column("ADDomain", "LAST_SCAN_STATUS"));
        	query.addSelectColumn(new Column("ADDomain", "LAST_SCAN_STATUS_INT"));
			Criteria criteria = new Criteria(new Column("ADDomain", "LAST_SCAN_STATUS"), null,
							1);
			query.setCriteria(criteria);
        	DataObject dataObject = DataAccess.get(query);
			if(dataObject != null){
				for(Iterator iterator=dataObject.getRows("ADDomain"); iterator.hasNext();){
					Row adDomainRow = (Row) iterator.next();
					if(adDomainRow != null){
						// A null status becomes the text "null", which isDigits rejects, so it is
						// never copied.
						String lastScanStatus = ""+adDomainRow.get("LAST_SCAN_STATUS");
						if(IPAMAPIUtil.isNotNull(lastScanStatus) && NumberUtils.isDigits(lastScanStatus) 
						&& Integer.valueOf(lastScanStatus) <= 4){
							adDomainRow.set("LAST_SCAN_STATUS_INT",Integer.valueOf(lastScanStatus));
							dataObject.updateRow(adDomainRow);
						}
					}
				}
				logger.log(Level.INFO,"ADDomain last scan status rows updated : {0}",dataObject);
				DataAccess.update(dataObject);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	// Adds tree group entries for subnets that are not in any tree group
	public void addMissingSubnetsInTree() {
		// For each subnet the query returns, adds three rows in one DataObject. These are a tree
		// group named after the network address, a relation that puts the group under the default
		// IPAM group with ISLEAF 1, and a TreeToSubNet link from the group to the subnet. A single
		// update saves all subnets' rows at once.
		try {
			logger.log(Level.INFO, "addMissingSubnetsInTree called.....");
			// below query will give us the subnets that are added to product but not in tree group.
			SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
			query.addJoin(new Join("SubNetwork", "TreeToSubNet", new String[] { "NETID" }, new String[] { "NETID" }, 1));
			Criteria criteria = new Criteria(new Column("TreeToSubNet", "GID"), null, 0);
			query.setCriteria(criteria);
			query.addSelectColumn(new Column("SubNetwork", "NETID"));
			query.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
			query.addSelectColumn(new Column("TreeToSubNet", "NETID"));
			query.addSelectColumn(new Column("TreeToSubNet", "GID"));
			DataObject dataObject = DataAccess.get(query);
			logger.log(Level.INFO, "addMissingSubnetsInTree dataobject = " + dataObject);
			if (dataObject != null && dataObject.size("SubNetwork") > 0) {
				for (Iterator itr = dataObject.getRows("SubNetwork"); itr.hasNext();) {
					Row subnetRow = (Row) itr.next();
					Row treeGroupRow = new Row("TreeGroups");
					Row treeToSubnetRow = new Row("TreeToSubNet");
					Row treeRelationRow = new Row("TreeRelation");
					treeGroupRow.set("GROUPNAME", subnetRow.get("NETWORKADDRESS"));
					// The same GID value read from the new group row is written into both the
					// relation and the link, so the three rows refer to one group.
					treeRelationRow.set("GID", treeGroupRow.get("GID"));
					// The default group id is a string parsed to long. A non-numeric value throws
					// before the update, so no rows are added for any subnet.
					treeRelationRow.set("PID", Long.parseLong(IPAMTreeAction.getDefaultGroupId()));
					treeRelationRow.set("ISLEAF", new Long(1L));
					treeToSubnetRow.set("GID", treeGroupRow.get("GID"));
					treeToSubnetRow.set("NETID", subnetRow.get("NETID"));
					dataObject.addRow(treeGroupRow);
					dataObject.addRow(treeRelationRow);
					dataObject.addRow(treeToSubnetRow);
				}
				DataAccess.update(dataObject);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, " addMissingTreeSubnets() : select Query : ", ex);
			ex.printStackTrace();
		}
	}
	
	// Adds tree group entries for switches that are not in any tree group
	public void addMissingSwitchInTree() {
		// Does for switches what addMissingSubnetsInTree does for subnets. Each switch the query
		// returns gets a group named after SWITCHNAME, a relation under the default switch group
		// with ISLEAF 1, and a link from the group to its CONFIG_ID. All rows are saved in one
		// update.
		try {
			logger.log(Level.INFO, "addMissingSwitchInTree called.....");
			SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
			query.addJoin(new Join("SPMInputConfig", "SPMTreeToSwitch", new String[] { "CONFIG_ID" }, new String[] { "CONFIG_ID" },
					1));
			Criteria criteria = new Criteria(new Column("SPMTreeToSwitch", "GID"), null, 0);
			query.setCriteria(criteria);
			query.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
			query.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
			query.addSelectColumn(new Column("SPMTreeToSwitch", "CONFIG_ID"));
			query.addSelectColumn(new Column("SPMTreeToSwitch", "GID"));
			DataObject dataObject = DataAccess.get(query);
			logger.log(Level.INFO, "addMissingSwitchInTree dataobject = " + dataObject);
			if (dataObject != null && dataObject.size("SPMInputConfig") > 0) {
				for (Iterator itr = dataObject.getRows("SPMInputConfig"); itr.hasNext();) {
					Row switchRow = (Row) itr.next();
					Row treeGroupRow = new Row("SPMTreeGroups");
					Row treeToSwitchRow = new Row("SPMTreeToSwitch");
					Row treeRelationRow = new Row("SPMTreeRelation");
					treeGroupRow.set("GROUPNAME", switchRow.get("SWITCHNAME"));
					treeRelationRow.set("GID", treeGroupRow.get("GID"));
					treeRelationRow.set("PID", SPMTreeAction.getSPMdefaultGroupId());
					treeRelationRow.set("ISLEAF", new Long(1L));
					treeToSwitchRow.set("GID", treeGroupRow.get("GID"));
					treeToSwitchRow.set("CONFIG_ID", switchRow.get("CONFIG_ID"));
					dataObject.addRow(treeGroupRow);
					dataObject.addRow(treeRelationRow);
					dataObject.addRow(treeToSwitchRow);
				}
				DataAccess.update(dataObject);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.WARNING, " addMissingTreeSwitch() : select Query : ", ex);
		}
	}

	/**
	 * Collects the USER_IDs of logins whose implied roles include ipamWrite or spmWrite. It then
	 * sets WRITE_ACCESS to false on group and device scope rows, for Tool_ID 1 against the first
	 * list and Tool_ID 2 against the second. When no login holds either role, the query returns no
	 * AaaLogin rows and no scope row is changed.
	 */
	public void roleBasedWriteAccessUpdate() {
		try {
			String[] writePermissions = { "ipamWrite", "spmWrite" };
			ArrayList ipamUserId = new ArrayList();
			ArrayList spmUserId = new ArrayList();
			// finding userIds of users with write permissions.
			// Query joining the login, account and role tables to find the authorized roles
			SelectQuery query = new SelectQueryImpl(new Table("AaaLogin"));
			Join accountJoin = new Join("AaaLogin", "AaaAccount", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, 2);
			Join authorizedJoin = new Join("AaaAccount", "AaaAuthorizedRole", new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" },
					2);
			Join impliedroleJoin = new Join("AaaAuthorizedRole", "AaaImpliedRole", new String[] { "ROLE_ID" }, new String[] { "ROLE_ID" },
					2);
			Join roleJoin = new Join("AaaImpliedRole", "AaaRole", new String[] { "IMPLIEDROLE_ID" }, new String[] { "ROLE_ID" }, 2);
			query.addJoin(accountJoin);
			query.addJoin(authorizedJoin);
			query.addJoin(impliedroleJoin);
			query.addJoin(roleJoin);
			query.addSelectColumn(new Column("AaaLogin", "NAME", "AAALOGIN.NAME"));
			query.addSelectColumn(new Column("AaaLogin", "LOGIN_ID", "AAALOGIN_ID"));
			query.addSelectColumn(new Column("AaaLogin", "USER_ID", "AAALOGIN.USER_ID"));
			query.addSelectColumn(new Column("AaaAccount", "LOGIN_ID", "AAAACCOUNT.LOGIN_ID"));
			query.addSelectColumn(new Column("AaaAccount", "ACCOUNT_ID", "AAAACCOUNT.ACCOUNT_ID"));
			query.addSelectColumn(new Column("AaaAuthorizedRole", "ACCOUNT_ID", "AAAAUTHORIZEDROLE.ACCOUNT_ID"));
			query.addSelectColumn(new Column("AaaAuthorizedRole", "ROLE_ID", "AAAAUTHORIZEDROLE.ROLE_ID"));
			query.addSelectColumn(new Column("AaaImpliedRole", "ROLE_ID", "AAAIMPLIEDROLE.ROLE_ID"));
			query.addSelectColumn(new Column("AaaImpliedRole", "IMPLIEDROLE_ID", "AAAIMPLIEDROLE.IMPLIEDROLE_ID"));
			query.addSelectColumn(new Column("AaaRole", "ROLE_ID", "AAAROLE.ROLE_ID"));
			query.addSelectColumn(new Column("AaaRole", "NAME", "AAAROLE.NAME"));
			query.setCriteria(new Criteria(new Column("AaaRole", "NAME"), writePermissions, 8));
			query.addSortColumn(new SortColumn(new Column("AaaRole", "NAME"), true));
			DataObject dobj = DataAccess.get(query);
			// taking all necessary components for tables and finding write permissions.
			if (dobj.size("AaaLogin") > 0) {
				// Walks login, account, authorized roles, implied roles and role in memory, using
				// the rows already loaded by the joined query. A user can be added to a list more
				// than once, which only repeats a value in the criteria.
				for (Iterator itr = dobj.getRows("AaaLogin"); itr.hasNext();) {
					Row loginRow = (Row) itr.next();
					Criteria cri = new Criteria(new Column("AaaAccount", "LOGIN_ID"), loginRow.get("LOGIN_ID"), 0);
					// Only the first account of a login is followed, since getRow returns one row.
					// Every authorized role of that account is examined.
					Row accountRow = dobj.getRow("AaaAccount", cri);
					Criteria authorizedCri = new Criteria(new Column("AaaAuthorizedRole", "ACCOUNT_ID"), accountRow.get("ACCOUNT_ID"),
							0);
					ArrayList roleIds = new ArrayList();
					for (Iterator authorizedItr = dobj.getRows("AaaAuthorizedRole", authorizedCri); authorizedItr.hasNext();) {
						roleIds.add(((Row) authorizedItr.next()).get("ROLE_ID"));
					}
					Criteria impliedCri = new Criteria(new Column("AaaImpliedRole", "ROLE_ID"), roleIds.toArray(), 8);
					for (Iterator impliedItr = dobj.getRows("AaaImpliedRole", impliedCri); impliedItr.hasNext();) {
						Row impliedRow = (Row) impliedItr.next();
						Criteria roleCri = new Criteria(new Column("AaaRole", "ROLE_ID"), impliedRow.get("IMPLIEDROLE_ID"), 0);
						Row roleRow = dobj.getRow("AaaRole", roleCri);
						if (roleRow.get("NAME").equals("ipamWrite")) {
							ipamUserId.add(loginRow.get("USER_ID"));
						}
						if (roleRow.get("NAME").equals("spmWrite")) {
							spmUserId.add(loginRow.get("USER_ID"));
						}

					}
				}

				// setting write access to false on IPAM group scopes of users without IPAM write role.
				UpdateQuery updateQuery = new UpdateQueryImpl("OpUUserScopeForGroup");

				Criteria statusCriteria = new Criteria(new Column("OpUUserScopeForGroup", "USER_ID"), ipamUserId.toArray(), 9);
				statusCriteria = statusCriteria.and(new Criteria(new Column("OpUUserScopeForGroup", "Tool_ID"), 1, 0));
				updateQuery.setCriteria(statusCriteria);
				updateQuery.setUpdateColumn("WRITE_ACCESS", false);
				DataAccess.update(updateQuery);

				// setting write access to false on SPM group scopes of users without SPM write role.
				Criteria spmStatusCriteria = new Criteria(new Column("OpUUserScopeForGroup", "USER_ID"), spmUserId.toArray(), 9);
				spmStatusCriteria = spmStatusCriteria.and(new Criteria(new Column("OpUUserScopeForGroup", "Tool_ID"), 2, 0));
				updateQuery.setCriteria(spmStatusCriteria);
				updateQuery.setUpdateColumn("WRITE_ACCESS", false);
				DataAccess.update(updateQuery);

				// setting write access to false on IPAM device scopes of users without IPAM write role.
				UpdateQuery updateQueryDevice = new UpdateQueryImpl("OpUUserScopeForDevice");
				Criteria statusCriteriaDevice = new Criteria(new Column("OpUUserScopeForDevice", "USER_ID"), ipamUserId.toArray(),
						9);
				statusCriteriaDevice = statusCriteriaDevice.and(new Criteria(new Column("OpUUserScopeForDevice", "Tool_ID"), 1,
						0));
				updateQueryDevice.setCriteria(statusCriteriaDevice);
				updateQueryDevice.setUpdateColumn("WRITE_ACCESS", false);
				DataAccess.update(updateQueryDevice);

				// setting write access to false on SPM device scopes of users without SPM write role.
				Criteria spmStatusCriteriaDevice = new Criteria(new Column("OpUUserScopeForDevice", "USER_ID"), spmUserId.toArray(),
						9);
				spmStatusCriteriaDevice = spmStatusCriteriaDevice.and(new Criteria(new Column("OpUUserScopeForDevice", "Tool_ID"), 2,
						0));
				updateQueryDevice.setCriteria(spmStatusCriteriaDevice);
				updateQueryDevice.setUpdateColumn("WRITE_ACCESS", false);
				DataAccess.update(updateQueryDevice);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs two joined queries over AD authorizations for MODULE_ID 5, both limited to the four
	 * IPAM and switch read/write role names. The first reaches the role through
	 * ADInfo.ALLUSERPRIVILEGE and the second through ADGroupFilter.GROUPUSERPRIVILEGE. Each result
	 * is passed to updateAccessForAdUser with the table and column that hold the role id. The
	 * roleJoin object is shared by both queries.
	 */
	public void updateAccessForAd() {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("AD_Authorization"));
			Join ADInfoJoin = new Join("AD_Authorization", "ADInfo", new String[] { "AD_ID" }, new String[] { "AD_ID" }, 2);
			Join impliedroleJoin = new Join("ADInfo", "AaaImpliedRole", new String[] { "ALLUSERPRIVILEGE" }, new String[] { "ROLE_ID" },
					2);
			Join roleJoin = new Join("AaaImpliedRole", "AaaRole", new String[] { "IMPLIEDROLE_ID" }, new String[] { "ROLE_ID" }, 2);
			Criteria cri = new Criteria(new Column("AD_Authorization", "MODULE_ID"), 5, 0);
			Criteria roleCriteria = new Criteria(new Column("AaaRole", "NAME"),
					new String[] { "ipamWrite", "ipamRead", "spmWrite", "spmRead" }, 8);
			// AD_Authorization is main table here which will have both AD ID and Group ID of AD Authorized for that particular tool.
			// AD Info and AD Filter are also brought to know about roles. 
			query.addJoin(ADInfoJoin);
			query.addJoin(impliedroleJoin);
			query.addJoin(roleJoin);
			query.setCriteria(cri.and(roleCriteria));
			query.addSelectColumn(new Column("AD_Authorization", "*"));
			query.addSelectColumn(new Column("ADInfo", "*"));
			query.addSelectColumn(new Column("AaaImpliedRole", "*"));
			query.addSelectColumn(new Column("AaaRole", "*"));
			DataObject dobj = DataAccess.get(query);
			updateAccessForAdUser(dobj, "ADInfo", "ALLUSERPRIVILEGE");
			
			// For underlying query and other details same as above , just AD Filter is taken here instead of AD Info in above case.
			SelectQuery selectquery = new SelectQueryImpl(new Table("AD_Authorization"));
			Join ADGroupFilterJoin = new Join("AD_Authorization", "ADGroupFilter", new String[] { "AD_ID" }, new String[] { "AD_ID" },
					2);
			Join impliedroleJoin2 = new Join("ADGroupFilter", "AaaImpliedRole", new String[] { "GROUPUSERPRIVILEGE" }, new String[] { "ROLE_ID" },
					2);
			selectquery.addJoin(ADGroupFilterJoin);
			selectquery.addJoin(impliedroleJoin2);
			selectquery.addJoin(roleJoin);
			selectquery.setCriteria(cri.and(roleCriteria));
			selectquery.addSelectColumn(new Column("AD_Authorization", "*"));
			selectquery.addSelectColumn(new Column("ADGroupFilter", "*"));
			selectquery.addSelectColumn(new Column("AaaImpliedRole", "*"));
			selectquery.addSelectColumn(new Column("AaaRole", "*"));
			DataObject dobj2 = DataAccess.get(selectquery);
			updateAccessForAdUser(dobj2, "ADGroupFilter", "GROUPUSERPRIVILEGE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes the stored group scopes for each AD_Authorization row. A row gets write access
	 * when its category is 1 and an implied role is ipamWrite, or its category is 2 and an implied
	 * role is spmWrite. It loads the stored config for the AD id, filter and category. Every group
	 * id found there is mapped to 1 for write or 0 for read. The serialized map is then written to
	 * GROUP_ID of the matching authorization rows. Any exception stops processing of all remaining
	 * rows, and rows already updated stay updated.
	 */
	public void updateAccessForAdUser(DataObject dobj, String tableName, String columnName) {
		try {
			if (dobj != null && dobj.size("AD_Authorization") > 0) {
				Iterator<Row> iterator = dobj.getRows("AD_Authorization");
				while (iterator.hasNext()) {
					Row row = iterator.next();
					Long adId = (Long) row.get("AD_ID");
					// A null CATEGORY becomes "null" and parseInt throws, which ends the loop
					// through the catch.
					int category = Integer.parseInt("" + row.get("CATEGORY"));
					// FILTERID is parsed through its string form, so any numeric column type is
					// accepted. A null filter stays null here and becomes -1 below.
					Long filterId = row.get("FILTERID") != null ? Long.parseLong("" + row.get("FILTERID")) : null;
					Criteria ADInfoCri = new Criteria(new Column(tableName, "AD_ID"), adId, 0);
					Row ADInfoRow = dobj.getRow(tableName, ADInfoCri);
					Long.parseLong("" + ADInfoRow.get(columnName));
					boolean isWrite = false;
					// columnName holds the role id for a particular category (IPAM / SPM) from AD.
					Criteria impliedCri = new Criteria(new Column("AaaImpliedRole", "ROLE_ID"), ADInfoRow.get(columnName), 0);
					for (Iterator impliedItr = dobj.getRows("AaaImpliedRole", impliedCri); impliedItr.hasNext();) {
						Row impliedRow = (Row) impliedItr.next();
						Criteria roleCri = new Criteria(new Column("AaaRole", "ROLE_ID"), impliedRow.get("IMPLIEDROLE_ID"), 0);
						Row roleRow = dobj.getRow("AaaRole", roleCri);
						// finds write role.
						if(category == 1 && roleRow.get("NAME").equals("ipamWrite")) {
							isWrite = true;
						}
						if(category == 2 && roleRow.get("NAME").equals("spmWrite")) {
							isWrite = true;
						}
					}
					logger.log(Level.INFO,"Updating AD Access for AD ID : {0} , Category : {1} , Filter ID : {2}",new Object[]{adId, category, filterId});
					// -1 is the value used for "no filter". It is passed to getADAuthConfig and
					// also tells the criteria below to leave out FILTERID.
					if (filterId == null) {
						filterId = -1L;
					}
					HashMap  opuGroups = getOPUADAuthConfig(ADCredentialHandler.getInstance().getADAuthConfig(adId, filterId, 5,category));
					Map<Long, Integer> resultMap = new HashMap<Long, Integer>();
					if(opuGroups!= null){
						Iterator it = opuGroups.entrySet().iterator();
						while (it.hasNext()) {
							Map.Entry pair = (Map.Entry)it.next();
							Long[] gids = (Long[])pair.getValue();
							// The access value depends only on this authorization row, so every
							// group id under it gets the same value. Example: with write access
							// and entries [10, 11] and [11, 12], the map is {10=1, 11=1, 12=1};
							// duplicate ids collapse into one key.
							int access = isWrite ? 1 : 0;
							if(gids!= null){
								for (Long gid : gids) {
									resultMap.put(gid, access);          
								} 
							}
					    }
					}

					UpdateQuery updateQuery = new UpdateQueryImpl("AD_Authorization");
					Criteria authorizationCriteria = new Criteria(new Column("AD_Authorization", "AD_ID"), adId, 0);
					authorizationCriteria = authorizationCriteria.and(new Criteria(new Column("AD_Authorization", "MODULE_ID"), 5, 0));
					authorizationCriteria = authorizationCriteria.and(new Criteria(new Column("AD_Authorization", "CATEGORY"), category, 0));
					if (filterId != -1) {
						authorizationCriteria = authorizationCriteria.and(new Criteria(new Column("AD_Authorization", "FILTERID"), filterId, 0));
					}
					updateQuery.setCriteria(authorizationCriteria);
					// An empty map is stored as null rather than as a serialized empty map.
					updateQuery.setUpdateColumn("GROUP_ID", resultMap.isEmpty() ? null : new ByteArrayInputStream(OPUADScopeHandler.getInstance().toByteArray(resultMap)));
					DataAccess.update(updateQuery);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the AD config map into a map from the same keys to Long arrays. Each value is cast to
	 * ITOMObjectInputStream, given the Long and Number class names, and read once. Each stream is
	 * closed in the finally block even when reading fails, and the exception then propagates to
	 * the caller. A null input gives an empty map.
	 */
	private HashMap  getOPUADAuthConfig(HashMap adDetails) throws Exception {
		HashMap  opuGroups = new HashMap();
		if(adDetails != null){
			ITOMObjectInputStream obIn = null;
			Iterator it = adDetails.entrySet().iterator();
			while (it.hasNext()) {
				try{
					Map.Entry pair = (Map.Entry)it.next();
					obIn = (ITOMObjectInputStream)pair.getValue();
					String[] classNameArr = {Long.class.getName(),Number.class.getName()};
					obIn.setClassName(classNameArr);
					opuGroups.put(pair.getKey(), (obIn != null ? ((Long[])obIn.readObject()) : null));
				} finally {
					if (obIn != null) {
						obIn.close();
					}
				}
		    }
		}
		return opuGroups;
	}

	/**
	 * Reads IPHistory joined to IPResources in pages of 100, ordered by ID descending. A row whose
	 * resource exists and has a MAC address gets that MAC and the new-device description; every
	 * other row gets "-" and the removed-device description. Each page is saved before the next
	 * page is read. The loop stops at the first page with no IPHistory rows.
	 */
	public void addOldIPHistoryDataToModifiedTable() {
		try{
			Integer startRange = 0;
			Integer noOfData = 100;
			logger.log(Level.INFO,"OpUtilsPostProcess addOldIPHistoryDataToModifiedTable() method started:::");
			SelectQuery query = new SelectQueryImpl(new Table("IPHistory"));
			query.addJoin(new Join("IPHistory", "IPResources", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
			query.addSelectColumn(new Column("IPHistory", "ID"));
			query.addSelectColumn(new Column("IPHistory", "ADDRINLONG"));
			query.addSelectColumn(new Column("IPHistory", "LASTUPDATETIME"));
			query.addSelectColumn(new Column("IPHistory", "DNSNAME"));
			query.addSelectColumn(new Column("IPHistory", "RESOURCEID"));
			query.addSelectColumn(new Column("IPHistory", "IPADDRESS"));
			query.addSelectColumn(new Column("IPHistory", "MACADDRESS"));
        	query.addSelectColumn(new Column("IPHistory", "DESCRIPTION"));
			query.addSelectColumn(new Column("IPResources", "RESOURCEID", "IPResources.RESOURCEID"));
			query.addSelectColumn(new Column("IPResources", "IPADDRESS", "IPResources.IPADDRESS"));
			query.addSelectColumn(new Column("IPResources", "IP_INDEX"));
			query.addSelectColumn(new Column("IPResources", "MACADDRESS", "IPResources.MACADDRESS"));
			query.addSortColumn(new SortColumn(new Column("IPHistory","ID"),false));

			DataObject dataObj;
			do{
				// Only MACADDRESS and DESCRIPTION change, so the ID ordering stays the same
				// between pages. Moving startRange forward by 100 after each saved page therefore
				// neither skips nor repeats rows.
				query.setRange(new Range(startRange, noOfData));
				dataObj = DataAccess.get(query);
				if (dataObj.size("IPHistory") > 0) {
					for (Iterator itr = dataObj.getRows("IPHistory"); itr.hasNext();) {
						Row ipHistoryRow = (Row) itr.next();
						if(ipHistoryRow != null){
							Criteria ipResCriteria = new Criteria(new Column("IPResources","RESOURCEID"), ipHistoryRow.get("RESOURCEID"),0);
							Row ipResRow = dataObj.getRow("IPResources",ipResCriteria) ;
							// RESOURCEID and MACADDRESS are checked through their string forms, so
							// a null column arrives as the text "null".
							if(!IPAMAPIUtil.isNull(""+ipHistoryRow.get("RESOURCEID")) && 
								ipResRow != null && !IPAMAPIUtil.isNull(""+ipResRow.get("MACADDRESS"))){

								ipHistoryRow.set("MACADDRESS", ipResRow.get("MACADDRESS"));
								ipHistoryRow.set("DESCRIPTION", "opu.alert.NEW_DEVICE_DETECTED");
							}else{
								ipHistoryRow.set("MACADDRESS", "-");
								ipHistoryRow.set("DESCRIPTION","opu.spm.DEVICE_REMOVED");
							}
						}
						dataObj.updateRow(ipHistoryRow);
					}
					DataAccess.update(dataObj);
					startRange = startRange+noOfData;
				}
			}while(dataObj !=null && dataObj.size("IPHistory") > 0);
			logger.log(Level.INFO,"OpUtilsPostProcess addOldIPHistoryDataToModifiedTable() method ended:::");

		}catch(Exception ex){
			// Failures are logged at INFO level. Pages saved before the failure keep their
			// changes.
			logger.log(Level.INFO," OpUtilsPostProcessor addOldIPHistoryDataToModifiedTable() exception occurred : {0}",ex);
		}
	}

	/**
	 * Deletes the RouterDetails rows selected by a criteria comparing MOID with null.
	 */
	public void deleteCiscoMerakiControllerFromRouterTable() {
		try{
			Criteria criteria = new Criteria(new Column("RouterDetails", "MOID"), null, 1);
            DataAccess.delete("RouterDetails", criteria);
		}catch(Exception ex){
			ex.printStackTrace();
			logger.log(Level.WARNING,"Exception in deleteCiscoMerakiControllerFromRouterTable  "+ex);
		}
	}
	
	/**
	 * Deletes two stored external keys; if the first deletion throws, the second is skipped.
	 */
	public void removeUnusedExternalKeysAndFiles() {
		try {
			logger.log(Level.INFO, "removeUnusedExternalKeysandFiles() method called.....");
			ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("ddi", "macfilter");
			ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("ddi", "ipreservation");
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.WARNING, " addMissingTreeSwitch() : select Query : {0}", ex);
		}
	}
	
	/**
	 * Deletes two stored keys and two PowerShell scripts from the scripts folder under AIM_ROOT,
	 * then fills in WinRM details for existing DHCP servers. An exception while deleting a key
	 * skips the file removal and the DHCP update as well.
	 */
	public void removeUnusedScriptFiles() {
		try {
			logger.log(Level.INFO, "removeUnusedScriptFiles() method called.....");
			ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("ddi", "macfiltering");
			ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("ddi", "ipaddrreserve");
			String scriptPath = NmsUtil.AIM_ROOT+File.separator+"conf"+File.separator+"OpManager"+File.separator+"application"+File.separator+"scripts"+File.separator ;
			File file=new File(scriptPath + "DHCPScripts.ps1");
			if(file.exists()){
				file.delete();
			}
			file=new File(scriptPath + "DHCPReservations.ps1");
			if(file.exists()){
				file.delete();
			}
			addMissingWinrmDetailsForExistingDHCP();
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.WARNING, " removeUnusedScriptFiles() : Error occurred: {0}", ex);
		}
	}

	/**
	 * Overwrites the connection settings of every DHCP server whose ServerType_Int is 1, whatever
	 * the current values are. It sets Negotiate authentication, AlwaysOn mode, HTTP, a managed
	 * status, and port 5985, the standard WinRM HTTP port, which matches the HTTP protocol.
	 */
	public void addMissingWinrmDetailsForExistingDHCP() {
		try {
			logger.log(Level.INFO, "OpUtilsPostProcess addMissingWinrmDetailsForExistingDHCP() method started.");
			SelectQueryImpl query = new SelectQueryImpl(new Table("DHCPServers"));
			query.addSelectColumn(new Column("DHCPServers", "DHCPServerID"));
		  	query.addSelectColumn(new Column("DHCPServers", "ServerType_Int"));
		  	query.addSelectColumn(new Column("DHCPServers", "ServerType"));
		  	query.addSelectColumn(new Column("DHCPServers", "AUTH_TYPE"));
			query.addSelectColumn(new Column("DHCPServers", "WINRM_MODE"));
			query.addSelectColumn(new Column("DHCPServers", "PROTOCOL"));
		  	query.addSelectColumn(new Column("DHCPServers", "MANAGEMENT_STATUS"));
		  	query.addSelectColumn(new Column("DHCPServers", "PORT_NO"));
		  	query.setCriteria(new Criteria(new Column("DHCPServers", "ServerType_Int"), new Integer(1), 0));
		  	DataObject dataObj = DataAccess.get(query);
			if (dataObj != null && dataObj.size("DHCPServers") > 0) {
				for (Iterator itr = dataObj.getRows("DHCPServers"); itr.hasNext();) {
					Row dhcpServerRow = (Row) itr.next();
					if(dhcpServerRow != null){
						dhcpServerRow.set("AUTH_TYPE", "Negotiate");
						dhcpServerRow.set("WINRM_MODE", "AlwaysOn");
						dhcpServerRow.set("PROTOCOL", "HTTP");
						dhcpServerRow.set("MANAGEMENT_STATUS", Boolean.valueOf(true));
						dhcpServerRow.set("PORT_NO", new Integer(5985));
						dataObj.updateRow(dhcpServerRow);
					}
				}
				if(dataObj != null){
					DataAccess.update(dataObj);
				}
			}
			logger.log(Level.INFO, "OpUtilsPostProcess addMissingWinrmDetailsForExistingDHCP() method ended.");
		} catch (Exception ex) {
			logger.log(Level.INFO, " OpUtilsPostProcessor addMissingWinrmDetailsForExistingDHCP() exception occurred : {0}", ex);
		}
	}
	
	/**
	 * Makes tree group GID 5 the DNS servers group. It does nothing on servers with role 1 or the
	 * FWA, NCM or MSP central flags. If no matching group exists, it creates GID 5 with parent 0
	 * and ISLEAF 0. If the DNS-named group sits at another GID, the group at GID 5 is renamed to
	 * the DNS name, and its old name, relation and subnet link move to a newly added group. All
	 * changes are saved in one update.
	 */
	public void updateDNSServerTreeEntries() {
		try {
			if(NmsUtil.getServerRole() == 1 || NmsUtil.isFWA || NmsUtil.isNCM || NmsUtil.isMSPCentral){
				logger.log(Level.WARNING, "OpUtilsPostProcess updateDNSServerTreeEntries() method returned.");
				return;
			}
			logger.log(Level.WARNING, "OpUtilsPostProcess updateDNSServerTreeEntries() method started.");
			SelectQuery selectQuery = new SelectQueryImpl(new Table("TreeGroups"));
            selectQuery.addSelectColumn(new Column("TreeGroups", "GID"));
            selectQuery.addSelectColumn(new Column("TreeGroups", "GROUPNAME"));
            selectQuery.addSelectColumn(new Column("TreeRelation", "GID"));
            selectQuery.addSelectColumn(new Column("TreeRelation", "PID"));
            selectQuery.addSelectColumn(new Column("TreeRelation", "ISLEAF"));
            selectQuery.addSelectColumn(new Column("TreeToSubNet", "NETID"));
            selectQuery.addSelectColumn(new Column("TreeToSubNet", "GID"));
            selectQuery.addJoin(new Join("TreeGroups", "TreeRelation", new String[] { "GID" }, new String[] { "GID" }, 1));
			selectQuery.addJoin(new Join("TreeGroups", "TreeToSubNet", new String[] { "GID" }, new String[] { "GID" }, 1));
            // Loads groups that either have GID 5 or already carry the DNS group name, together
            // with their relation and subnet-link rows.
            Criteria criteria = new Criteria(new Column("TreeGroups", "GID"), new Long(5), 0);
            criteria = criteria.or(new Criteria(new Column("TreeGroups", "GROUPNAME"), "opu.ipam.DNS_SERVERS", 0));
            selectQuery.setCriteria(criteria);
            DataObject dataObj = DataAccess.get(selectQuery);
            // These three new rows are filled and added only in the branches that need them;
            // otherwise they are discarded.
            Row treeGroupRow = new Row("TreeGroups");
            Row treeToSubnetRow = new Row("TreeToSubNet");
            Row treeRelationRow = new Row("TreeRelation");
			if (dataObj != null && dataObj.size("TreeGroups") > 0) {
				Criteria groupCriteria = new Criteria(new Column("TreeGroups", "GROUPNAME"), "opu.ipam.DNS_SERVERS", 0);
				Row dnsGroupRow = dataObj.getRow("TreeGroups", groupCriteria);
				if(dnsGroupRow != null){
					// Comparing the string form with "5" means a DNS group already at GID 5 needs
					// no change. The DNS-named group at the other GID is not modified.
					if(dnsGroupRow.get("GID") != null && !(""+dnsGroupRow.get("GID")).equals("5")){
						logger.log(Level.WARNING, "DNS Server group found in tree groups and id not 5.");
						Criteria oldGropuCriteria = new Criteria(new Column("TreeGroups", "GID"), new Long(5), 0);
						Row oldGroupRow = dataObj.getRow("TreeGroups", oldGropuCriteria);
						logger.log(Level.WARNING, "DNS Server group found in tree groups and old group row in 5: {0}", oldGroupRow);
						if(oldGroupRow != null){
							String oldGroupName = ""+oldGroupRow.get("GROUPNAME");
							oldGroupRow.set("GROUPNAME", "opu.ipam.DNS_SERVERS");
							dataObj.updateRow(oldGroupRow);
							treeGroupRow.set("GROUPNAME", oldGroupName);
							dataObj.addRow(treeGroupRow);
							// The displaced group keeps its place in the tree: the new group takes
							// the old PID and ISLEAF, while GID 5's relation is reset to parent 0
							// and ISLEAF 0.
							Criteria oldTreeRelationCriteria = new Criteria(new Column("TreeRelation", "GID"), oldGroupRow.get("GID"), 0);
							Row oldTreeRelationRow = dataObj.getRow("TreeRelation", oldTreeRelationCriteria);
							logger.log(Level.WARNING, "DNS Server group found in tree groups and old tree relation row in 5: {0}", oldTreeRelationRow);
							if(oldTreeRelationRow != null){
								String relationPid = ""+oldTreeRelationRow.get("PID");
								String relationIsLeaf = ""+oldTreeRelationRow.get("ISLEAF");
								oldTreeRelationRow.set("PID", new Long(0));
								oldTreeRelationRow.set("ISLEAF", new Long(0));
								dataObj.updateRow(oldTreeRelationRow);
								treeRelationRow.set("GID", treeGroupRow.get("GID"));
								treeRelationRow.set("PID", relationPid);
								treeRelationRow.set("ISLEAF", relationIsLeaf);
								dataObj.addRow(treeRelationRow);
							}
							Criteria oldTreetoSubCriteria = new Criteria(new Column("TreeToSubNet", "GID"), oldGroupRow.get("GID"), 0);
							Row oldTreetoSubRow = dataObj.getRow("TreeToSubNet", oldTreetoSubCriteria);
							logger.log(Level.WARNING, "DNS Server group found in tree groups and old tree to subnet row in 5: {0}", oldTreetoSubRow);
							if(oldTreetoSubRow != null){
								String netId = ""+oldTreetoSubRow.get("NETID");
								// The subnet link is moved rather than copied: the old link row is
								// deleted and a new one added under the new group with the same
								// NETID.
								dataObj.deleteRow(oldTreetoSubRow);
								treeToSubnetRow.set("GID", treeGroupRow.get("GID"));
								treeToSubnetRow.set("NETID", netId);
								dataObj.addRow(treeToSubnetRow);
							}
						}
					}
				}else{
					logger.log(Level.WARNING, "No old DNS Server group found in tree groups.");
					Criteria oldGropuCriteria = new Criteria(new Column("TreeGroups", "GID"), new Long(5), 0);
					Row oldGroupRow = dataObj.getRow("TreeGroups", oldGropuCriteria);
					logger.log(Level.WARNING, "No old DNS Server group found in tree groups and old group row in 5: {0}", oldGroupRow);
					if(oldGroupRow != null){
						logger.log(Level.WARNING, "No old DNS Server group found in tree groups and id 5 is not free.");	
						String oldGroupName = ""+oldGroupRow.get("GROUPNAME");
						oldGroupRow.set("GROUPNAME", "opu.ipam.DNS_SERVERS");
						dataObj.updateRow(oldGroupRow);
						treeGroupRow.set("GROUPNAME", oldGroupName);
						dataObj.addRow(treeGroupRow);
						Criteria oldTreeRelationCriteria = new Criteria(new Column("TreeRelation", "GID"), oldGroupRow.get("GID"), 0);
						Row oldTreeRelationRow = dataObj.getRow("TreeRelation", oldTreeRelationCriteria);
						logger.log(Level.WARNING, "No old DNS Server group found in tree groups and old tree relation row in 5: {0}", oldTreeRelationRow);
						if(oldTreeRelationRow != null){
							String relationPid = ""+oldTreeRelationRow.get("PID");
							String relationIsLeaf = ""+oldTreeRelationRow.get("ISLEAF");
							oldTreeRelationRow.set("PID", new Long(0));
							oldTreeRelationRow.set("ISLEAF", new Long(0));
							dataObj.updateRow(oldTreeRelationRow);
							treeRelationRow.set("GID", treeGroupRow.get("GID"));
							treeRelationRow.set("PID", relationPid);
							treeRelationRow.set("ISLEAF", relationIsLeaf);
							dataObj.addRow(treeRelationRow);
						}
						Criteria oldTreetoSubCriteria = new Criteria(new Column("TreeToSubNet", "GID"), oldGroupRow.get("GID"), 0);
						Row oldTreetoSubRow = dataObj.getRow("TreeToSubNet", oldTreetoSubCriteria);
						logger.log(Level.WARNING, "No old DNS Server group found in tree groups and old tree to subnet row in 5: {0}", oldTreetoSubRow);
						if(oldTreetoSubRow != null){
							String netId = ""+oldTreetoSubRow.get("NETID");
							dataObj.deleteRow(oldTreetoSubRow);
							treeToSubnetRow.set("GID", treeGroupRow.get("GID"));
							treeToSubnetRow.set("NETID", netId);
							dataObj.addRow(treeToSubnetRow);
						}
					}else{
						logger.log(Level.WARNING, "No old DNS Server group found in tree groups and id 5 is free.");	
						treeGroupRow.set("GID", new Long(5));
						treeGroupRow.set("GROUPNAME", "opu.ipam.DNS_SERVERS");
						dataObj.addRow(treeGroupRow);
						treeRelationRow.set("GID", treeGroupRow.get("GID"));
						treeRelationRow.set("PID", new Long(0));
						treeRelationRow.set("ISLEAF", new Long(0));
						dataObj.addRow(treeRelationRow);
					}
				}
			}else{
				// No group has GID 5 or the DNS name, so GID 5 is free and is created as the DNS
				// group.
				logger.log(Level.WARNING, "Going to add new DNS Server group in tree groups as no groups found.");
				treeGroupRow.set("GID", new Long(5));
				treeGroupRow.set("GROUPNAME", "opu.ipam.DNS_SERVERS");
				dataObj.addRow(treeGroupRow);
				treeRelationRow.set("GID", treeGroupRow.get("GID"));
				treeRelationRow.set("PID", new Long(0));
				treeRelationRow.set("ISLEAF", new Long(0));
				dataObj.addRow(treeRelationRow);
			}
			// One update commits the renames, added rows and deleted link together.
			if(dataObj != null){
				DataAccess.update(dataObj);	
			}
			logger.log(Level.WARNING, "OpUtilsPostProcess updateDNSServerTreeEntries() method ended.");
		} catch (Exception ex) {
			logger.log(Level.WARNING, " OpUtilsPostProcessor updateDNSServerTreeEntries() exception occurred : {0}", ex);
		}
	}

	/**
	 * When the property read on the first line exists, with any value, it sets
	 * STOP_ALL_SWITCHES_ARP_COLLECTION to "true". There is no try block here, so exceptions reach
	 * the caller.
	 */
	public void updateStopSwitchARPExistingCus(){
		String existingVal = CommonUtil.getStaticPropertyValue("DisableSwitchARPCollection_May21");

		if(existingVal != null){ 
			CommonUtil.updateStaticPropertyValue("STOP_ALL_SWITCHES_ARP_COLLECTION", "true"); 
		}
	}

	/**
	 * Starts the migration on a new thread and returns at once. The progress flag is set inside
	 * that thread, so right after this call it may still read false.
	 */
	public void migrateNetIdToResID() {
		new Thread(this::startNetIdToIpMigration).start();
	}

	/**
	 * Rebuilds the NETIDToIPMapping table with one row per host address of each subnet, then
	 * records the done property. The method is synchronized, so a second call waits and then
	 * returns as soon as it sees the done property. The property is written only at the end, so a
	 * failed run is repeated next time. That rerun first deletes the partial mapping rows.
	 */
	public synchronized void startNetIdToIpMigration()  {
		try {
			logger.log(Level.WARNING, "migrateNetIdToResID called.....");
			if(NmsUtil.getServerRole() == 1 || NmsUtil.isFWA || NmsUtil.isNCM || NmsUtil.isMSPCentral){
				logger.log(Level.WARNING, "The setup is Central so skip and set the static property as True");
				CommonUtil.updateStaticPropertyValue("IS_OPU_NETID_TO_RESID_MIGRATION_DONE", "true");
				return;
			}
			String isMigrationDone = CommonUtil.getStaticPropertyValue("IS_OPU_NETID_TO_RESID_MIGRATION_DONE");
			if (isMigrationDone != null && isMigrationDone.equalsIgnoreCase("true")) {
				logger.log(Level.WARNING, "migrateNetIdToResID migration is already done.....");
				return;
			}
			isNetIdToIPMapMigInProgress = true;
			
			//Some NetIDs are already migrated, so we need to delete them to avoid duplicate entries
			SelectQuery subnetQuery = new SelectQueryImpl(new Table("SubNetwork"));
			subnetQuery.addSelectColumn(new Column("SubNetwork", "NETID"));
			DataObject subnetDO = DataAccess.get(subnetQuery);
			if (subnetDO.isEmpty()) {
				logger.log(Level.WARNING, "No Subnets in Product for Migration.So return ....................");
				CommonUtil.updateStaticPropertyValue("IS_OPU_NETID_TO_RESID_MIGRATION_DONE", "true");
				isNetIdToIPMapMigInProgress = false;
				return;
			}

			// Deletes existing mapping rows in chunks of 50 NETIDs. Example: 120 subnets give
			// deletes of 50 and 50 inside the loop, then 20 after it.
			ArrayList netIds = new ArrayList();
			for (Iterator subnetItr = subnetDO.getRows("SubNetwork"); subnetItr.hasNext();) {
				Row subnetRow = (Row) subnetItr.next();
				netIds.add(subnetRow.get("NETID"));
				if(netIds.size() == 50){
					DataAccess.delete("NETIDToIPMapping",new Criteria(new Column("NETIDToIPMapping", "NETID"), netIds.toArray(), 8));
					netIds.clear();
				}
			}
			
			if(!netIds.isEmpty()){
				DataAccess.delete("NETIDToIPMapping",new Criteria(new Column("NETIDToIPMapping", "NETID"), netIds.toArray(), 8));
				netIds.clear();
			}
			
			SelectQuery selectQuery = new SelectQueryImpl(new Table("SubNetwork"));
			selectQuery.addSelectColumn(new Column("SubNetwork", "NETID"));
			selectQuery.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS"));
			selectQuery.addSelectColumn(new Column("SubNetwork", "HOSTIPSTART"));
			selectQuery.addSelectColumn(new Column("SubNetwork", "HOSTIPEND"));
			selectQuery.addSelectColumn(new Column("SubNetwork", "IS_IP_MAPPING_ADDED"));
			// skips subnets in the yet to approve status
			selectQuery.setCriteria(new Criteria(new Column("SubNetwork","STATUS"), Integer.valueOf(3), 1));
			DataObject dataObj = DataAccess.get(selectQuery);
			if (dataObj.isEmpty()) {
				logger.log(Level.WARNING, "No Subnets in Product for Migration.So return ....................");
				CommonUtil.updateStaticPropertyValue("IS_OPU_NETID_TO_RESID_MIGRATION_DONE", "true");
				isNetIdToIPMapMigInProgress = false;
				return;
			}
			logger.log(Level.WARNING, "Total subnets that are not in yet to approve status {0} ",dataObj.size("SubNetwork"));
			int totalMigratedSubnets = 0;
			int unsavedSubnetCount = 0;
			DataObject newDataObj = DataAccess.constructDataObject();
			for (Iterator itr = dataObj.getRows("SubNetwork"); itr.hasNext();) {
				Row subnetRow = (Row) itr.next();
				// The casts and unboxing below expect non-null Long values; a null host bound
				// throws, and the catch clears the progress flag without setting the done
				// property.
				Long netId = (Long)subnetRow.get("NETID");
				logger.log(Level.WARNING, "Start processing for netId: {0} : subnet address : {1}",new Object[]{netId,subnetRow.get("NETWORKADDRESS")});
				Long hostIpStart = (Long)subnetRow.get("HOSTIPSTART");
				Long hostIpEnd = (Long)subnetRow.get("HOSTIPEND");
				int count = 0;
				// The range is inclusive, with rows added 254 per DataAccess.add. Example: start
				// 1000 and end 1299 give 300 addresses, so one add of 254 inside the loop and one
				// add of the remaining 46 after it.
				while (hostIpStart <= hostIpEnd) {
					Row newRow = new Row("NETIDToIPMapping");
					newRow.set("NETID", netId);
					newRow.set("ADDRINLONG", hostIpStart++);
					newDataObj.addRow(newRow);
					if(++count == 254){ // batch adding
						DataAccess.add(newDataObj);
						newDataObj = DataAccess.constructDataObject();
						count = 0;
					}
				}
				// When the address count is an exact multiple of 254, count is already 0 here, so
				// no empty add is made.
				if(count > 0){ //adding remaining records
					DataAccess.add(newDataObj);
                    newDataObj = DataAccess.constructDataObject();
				}
				subnetRow.set("IS_IP_MAPPING_ADDED", Boolean.valueOf(true));
				dataObj.updateRow(subnetRow);
				totalMigratedSubnets++;
				// Subnet flags are saved every 100 subnets. A failure in between leaves up to 99
				// processed subnets with mapping rows but without IS_IP_MAPPING_ADDED set.
				if(++unsavedSubnetCount == 100){
					DataAccess.update(dataObj);
					unsavedSubnetCount = 0;
				}
				logger.log(Level.WARNING, "Completed processing for netId: {0} : subnet address : {1}",new Object[]{netId,subnetRow.get("NETWORKADDRESS")});
			}
			if(unsavedSubnetCount > 0){
				DataAccess.update(dataObj);
			}
			logger.log(Level.WARNING, "Total subnets migrated in New Table {0}",totalMigratedSubnets);
			CommonUtil.updateStaticPropertyValue("IS_OPU_NETID_TO_RESID_MIGRATION_DONE", "true");
			logger.log(Level.WARNING, "migrateNetIdToResID completed successfully.....");
			
		} catch (Exception e) {
			isNetIdToIPMapMigInProgress = false;
			logger.log(Level.WARNING, "Excption occured during NetIDToIpMppaing tabe migration {0}", e);
			e.printStackTrace();
		}
		// Cleared on success as well; on the error path it was already cleared in the catch.
		isNetIdToIPMapMigInProgress = false;
	}
			

	public void updateRouterCLIPortNumber(){  
		// Sets the CLI port number of each router from its CLIOPTION
		try{
			// Deletes two stored keys, then sets the CLI port of each router that has both a
			// RouterCLI row and a CLIOPTION. Option "1" or "2" gives 23 (the standard Telnet
			// port); any other value gives 22 (the standard SSH port). Routers with no CLIOPTION
			// keep their port. One update saves all changes.
			logger.log(Level.INFO,"OpUtilsPostProcess updateRouterCLIPortNumber() method started.");
			ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("ddi", "unifieddhcp");			
			ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("ddi", "unifieddns");	
			SelectQueryImpl query = new SelectQueryImpl(new Table("RouterDetails"));
			query.addJoin(new Join("RouterDetails", "RouterCLI", new String[] { "ID" }, new String[] { "RID" }, 2));
			query.addSelectColumn(new Column("RouterDetails", "ID"));
		  	query.addSelectColumn(new Column("RouterDetails", "CLIOPTION"));
		  	query.addSelectColumn(new Column("RouterCLI", "RID"));
		  	query.addSelectColumn(new Column("RouterCLI", "CLIPORTNO"));
		  	DataObject dataObj = DataAccess.get(query);
			if (dataObj != null && dataObj.size("RouterDetails") > 0) {
				for (Iterator itr = dataObj.getRows("RouterDetails"); itr.hasNext();) {
					Row routerDetailsRow = (Row) itr.next();
					if(routerDetailsRow != null){
						String cliOption = (String)routerDetailsRow.get("CLIOPTION");
						Criteria cliCriteria = new Criteria(new Column("RouterCLI","RID"), routerDetailsRow.get("ID"),0);
						Row cliRow = dataObj.getRow("RouterCLI",cliCriteria) ;
						if(cliRow != null && IPAMAPIUtil.isNotNull(cliOption)){
							if(cliOption.equalsIgnoreCase("1") || cliOption.equalsIgnoreCase("2")){
							
								cliRow.set("CLIPORTNO",new Integer(23));
							}else{
								cliRow.set("CLIPORTNO", new Integer(22));
							}
							dataObj.updateRow(cliRow);
						}
					}
				}
				if(dataObj != null){
					DataAccess.update(dataObj);
				}
			}
			logger.log(Level.INFO,"OpUtilsPostProcess updateRouterCLIPortNumber() method ended.");
		}catch(Exception ex){
			logger.log(Level.INFO," OpUtilsPostProcessor updateRouterCLIPortNumber() exception occurred : {0}",ex);
		}
	}


	/**
	 * Deletes tree groups whose TreeRelation ISLEAF is 3 and whose joined SuperNetwork SUPERNETID
	 * is null, in one delete query. The count is logged only when something was removed.
	 */
	public void deleteEmptySupernetTreeGroups() {
		try {
			logger.log(Level.INFO, "OpUtilsPostProcess deleteEmptySupernetTreeGroups() method started.");
			DeleteQuery deleteQuery = new DeleteQueryImpl("TreeGroups");
			deleteQuery.addJoin(new Join("TreeGroups", "TreeRelation", new String[] { "GID" }, new String[] { "GID" }, 2));
			deleteQuery.addJoin(new Join("TreeGroups", "TreeToSuperNet", new String[] { "GID" }, new String[] { "GID" }, 1));
			deleteQuery.addJoin(new Join("TreeToSuperNet", "SuperNetwork", new String[] { "SUPERNETID" }, new String[] { "SUPERNETID" }, 1));
			Criteria isLeafCriteria = new Criteria(new Column("TreeRelation", "ISLEAF"), new Long(3), 0);
			Criteria supernetworkNullCriteria = new Criteria(new Column("SuperNetwork", "SUPERNETID"), null, 0);		
			deleteQuery.setCriteria(isLeafCriteria.and(supernetworkNullCriteria));
			int deletedCount = DataAccess.delete(deleteQuery);
			if (deletedCount > 0) {
				logger.log(Level.INFO, "Total empty supernet tree groups deleted: {0}", deletedCount);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in deleteEmptySupernetTreeGroups() : {0}", ex);
			ex.printStackTrace();
		}
	}

		/**
		 * Deletes one stored external key; a failure is printed and logged.
		 */
		public void removeOldDHCPScriptKey() {
			try {
				logger.log(Level.INFO, "removeUnusedScriptKey() method called.....");
				ITOMSecurityUtil.getInstance().deleteExternalKeyInPPM("ddi", "unifieddhcp1");
			} catch (Exception ex) {
				ex.printStackTrace();
				logger.log(Level.WARNING, " removeUnusedScriptKey() : Error occurred: {0}", ex);
			}
		}
}
