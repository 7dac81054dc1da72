package com.adventnet.netutils.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.fw.threadpool.ThreadPool;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Common helpers of the module.
 */
public class CommonUtil {

	private static Logger logger = Logger.getLogger(CommonUtil.class.getName());

	private static Hashtable threadPools = new Hashtable();

	private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

	/**
	 * aa-bb-cc-dd-ee-ff, aa:bb:cc:dd:ee:ff, aabb.ccdd.eeff and aabbccddeeff all become
	 * AA:BB:CC:DD:EE:FF. Anything that is not twelve hex digits is returned as it is.
	 */
	public static String formatMAC(String mac) {
		if (mac == null) {
			return null;
		}
		String hex = mac.trim().replaceAll("[-:.]", "");
		if (!hex.matches("[0-9A-Fa-f]{12}")) {
			return mac;
		}
		StringBuilder formatted = new StringBuilder();
		for (int i = 0; i < 12; i += 2) {
			if (i > 0) {
				formatted.append(':');
			}
			formatted.append(hex, i, i + 2);
		}
		return formatted.toString().toUpperCase();
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * One pool a name, made on the first ask and not started. Each has one thread, so its jobs
	 * run one at a time in the order given.
	 */
	public static synchronized ThreadPool getThreadPoolByName(String name) {
		ThreadPool pool = (ThreadPool) threadPools.get(name);
		if (pool == null) {
			pool = new ThreadPool(name, 1);
			threadPools.put(name, pool);
		}
		return pool;
	}

	/**
	 * The VALUE stored under the key in StaticProperty, or null when the key is absent or cannot be
	 * read.
	 */
	public static String getStaticPropertyValue(String key) {
		try {
			DataObject dobj = DataAccess.get("StaticProperty", new Criteria(new Column("StaticProperty", "KEY"), key, 0));
			Row row = dobj.getFirstRow("StaticProperty");
			return row == null ? null : (String) row.get("VALUE");
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in getStaticPropertyValue() for key {0} : {1}", new Object[]{key, ex});
			return null;
		}
	}

	/**
	 * Stores the value under the key in StaticProperty: the row is changed when the key exists and
	 * added when it does not.
	 */
	public static void updateStaticPropertyValue(String key, String value) {
		try {
			DataObject dobj = DataAccess.get("StaticProperty", new Criteria(new Column("StaticProperty", "KEY"), key, 0));
			Row row = dobj.getFirstRow("StaticProperty");
			if (row == null) {
				row = new Row("StaticProperty");
				row.set("KEY", key);
				row.set("VALUE", value);
				dobj.addRow(row);
			} else {
				row.set("VALUE", value);
				dobj.updateRow(row);
			}
			DataAccess.update(dobj);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in updateStaticPropertyValue() for key {0} : {1}", new Object[]{key, ex});
		}
	}

	/**
	 * The name (AaaUser FIRST_NAME) of the host's default admin user, the first user it created;
	 * null when it cannot be read.
	 */
	public static String getDefaultAdminUser() {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("AaaUser"));
			query.addSelectColumn(new Column("AaaUser", "*"));
			query.addSortColumn(new SortColumn(new Column("AaaUser", "USER_ID"), true));
			Row row = DataAccess.get(query).getFirstRow("AaaUser");
			return row == null ? null : (String) row.get("FIRST_NAME");
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in getDefaultAdminUser() in CommonUtil.java || Exception :: {0}", ex);
			return null;
		}
	}

	/**
	 * True for a dotted IPv4 address such as 192.168.1.1; no spaces, no names.
	 */
	public static boolean validateIP(String ip) {
		return ip != null && IPV4.matcher(ip).matches();
	}

	/**
	 * True for an IPv6 literal such as fe80::1. Only hex digits, colons and dots are looked at, so
	 * no name lookup is made.
	 */
	public static boolean validateIPv6(String ip) {
		if (ip == null || ip.indexOf(':') < 0 || !ip.matches("[0-9A-Fa-f:.]+")) {
			return false;
		}
		try {
			InetAddress.getByName(ip);
			return true;
		} catch (UnknownHostException ex) {
			return false;
		}
	}
}
