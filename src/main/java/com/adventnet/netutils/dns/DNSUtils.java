package com.adventnet.netutils.dns;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.ipam.ADUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Store helpers of the DNS server management, and the Nmap scan of a server's address.
 */
public class DNSUtils {

	private static final Logger logger = Logger.getLogger(DNSUtils.class.getName());

	private static final long NMAP_TIMEOUT_SECONDS = 120;

	/**
	 * IPResources.STATUS of a host Nmap reports down.
	 */
	private static final int DOWN = 2;

	/**
	 * One thread writes the queued data objects, in the order they were queued.
	 */
	private static final ExecutorService PERSIST_QUEUE = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "DNSPersistQueue");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * The DOMAIN_ID of the ADDomain row the text names (its id), null when it is not a number or
	 * no such domain is kept (or it is marked deleted).
	 */
	public static Long getActualDomainId(String domainId) {
		try {
			Long id = Long.valueOf(domainId.trim());
			Row row = new ADUtil().getADDomainDO(id, null).getFirstRow("ADDomain");
			if (row != null && !Boolean.TRUE.equals(row.get("DELETE_STATUS"))) {
				return id;
			}
		} catch (NumberFormatException | DataAccessException ex) {
			logger.log(Level.INFO, "No AD domain for {0}: {1}", new Object[]{domainId, ex});
		}
		return null;
	}

	/**
	 * Every row of the table.
	 */
	public static DataObject getDataObjectFortable(String tableName) throws DataAccessException {
		return DataAccess.get(tableName, (Criteria) null);
	}

	/**
	 * Sets DNSServers.TotalZones of the server with this address; a failure is logged.
	 */
	public static void updateDNSZoneCount(String dnsServerAddress, int zoneCount) {
		UpdateQuery query = new UpdateQueryImpl("DNSServers");
		query.setUpdateColumn("TotalZones", zoneCount);
		query.setCriteria(new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddress, 0));
		update(query);
	}

	/**
	 * Sets DNSZones.TotalRecords of the server's zone with this name; a failure is logged.
	 */
	public static void updateDNSRecordCount(Long dnsServerId, String zoneName, int recordCount) {
		UpdateQuery query = new UpdateQueryImpl("DNSZones");
		query.setUpdateColumn("TotalRecords", recordCount);
		query.setCriteria(new Criteria(new Column("DNSZones", "DNSServerID"), dnsServerId, 0)
				.and(new Criteria(new Column("DNSZones", "ZONE_NAME"), zoneName, 0)));
		update(query);
	}

	private static void update(UpdateQuery query) {
		try {
			DataAccess.update(query);
		} catch (DataAccessException ex) {
			logger.log(Level.WARNING, "Cannot update the counts", ex);
		}
	}

	/**
	 * Runs an Nmap ping scan ("nmap -sn") of the addresses (separated by commas or spaces), with
	 * its XML report written to fileName in the cache folder, and puts one IPResources row per
	 * reported IPv4 host into the data object: the stored row updated when the address is known,
	 * else a new one with its OpUtilsResources row. STATUS is UP for a host reported up. When Nmap
	 * cannot run or reports nothing, the data object gets no row.
	 */
	public void scanIPListAndCreateDO(String ipList, DataObject dataObject, String fileName) {
		File report = new File(WebClientUtilities.getCacheDir(), fileName);
		List<String> command = new ArrayList<>(Arrays.asList("nmap", "-sn", "-oX", report.getAbsolutePath()));
		command.addAll(Arrays.asList(ipList.trim().split("[,\\s]+")));
		Process process = null;
		try {
			report.delete();
			process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (!process.waitFor(NMAP_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				logger.log(Level.WARNING, "Nmap scan of {0} did not finish in time", ipList);
				return;
			}
			if (!report.exists()) {
				logger.log(Level.WARNING, "Nmap scan of {0} wrote no report (exit {1})", new Object[]{ipList, process.exitValue()});
				return;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			NodeList hosts = factory.newDocumentBuilder().parse(report).getElementsByTagName("host");
			for (int i = 0; i < hosts.getLength(); i++) {
				addHostRow((Element) hosts.item(i), dataObject);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Nmap scan of " + ipList + " failed", ex);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	private void addHostRow(Element host, DataObject dataObject) throws DataAccessException {
		String ip = null;
		String mac = null;
		NodeList addresses = host.getElementsByTagName("address");
		for (int i = 0; i < addresses.getLength(); i++) {
			Element address = (Element) addresses.item(i);
			if ("ipv4".equals(address.getAttribute("addrtype"))) {
				ip = address.getAttribute("addr");
			} else if ("mac".equals(address.getAttribute("addrtype"))) {
				mac = address.getAttribute("addr");
			}
		}
		if (ip == null) {
			return;
		}
		NodeList status = host.getElementsByTagName("status");
		boolean up = status.getLength() > 0 && "up".equals(((Element) status.item(0)).getAttribute("state"));
		NodeList names = host.getElementsByTagName("hostname");
		String dnsName = names.getLength() > 0 ? ((Element) names.item(0)).getAttribute("name") : NetUtilities.getDNSName(ip);

		Row ipRow = IPResourceUtil.getIPDOForIP(ip).getFirstRow("IPResources");
		boolean known = ipRow != null;
		if (!known) {
			Row resRow = new Row("OpUtilsResources");
			dataObject.addRow(resRow);
			ipRow = new Row("IPResources");
			ipRow.set("RESOURCEID", resRow.get("RESOURCEID"));
			ipRow.set("IPADDRESS", ip);
			IPResourceUtil.fillAddrInLong(ipRow);
		}
		ipRow.set("STATUS", up ? IPResourceUtil.UP : DOWN);
		ipRow.set("LASTUPDATETIME", new Timestamp(System.currentTimeMillis()));
		ipRow.set("DNSNAME", dnsName);
		if (mac != null) {
			ipRow.set("MACADDRESS", mac);
		}
		if (known) {
			dataObject.updateRow(ipRow);
		} else {
			dataObject.addRow(ipRow);
		}
	}

	/**
	 * Queues the data object's added and changed rows to be written on the persist thread; a
	 * failure there is logged.
	 */
	public void addDOToPersistQUE(DataObject dataObject) {
		PERSIST_QUEUE.execute(() -> {
			try {
				DataAccess.update(dataObject);
			} catch (DataAccessException ex) {
				logger.log(Level.WARNING, "Cannot persist " + dataObject, ex);
			}
		});
	}
}
