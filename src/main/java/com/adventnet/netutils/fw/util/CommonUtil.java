package com.adventnet.netutils.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common helpers of the module: the KEY/VALUE settings kept in the StaticProperty table and the
 * default admin user.
 */
public class CommonUtil {

	private static Logger logger = Logger.getLogger(CommonUtil.class.getName());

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
	 * The name of the default admin user: the user created first at install, the one with the
	 * lowest USER_ID in AaaUser. "admin" when no user can be read.
	 */
	public static String getDefaultAdminUser() {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("AaaUser"));
			query.addSelectColumn(new Column("AaaUser", "*"));
			query.addSortColumn(new SortColumn(new Column("AaaUser", "USER_ID"), true));
			query.setRange(new Range(0, 1));
			Row row = DataAccess.get(query).getFirstRow("AaaUser");
			if (row != null && row.get("FIRST_NAME") != null) {
				return (String) row.get("FIRST_NAME");
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in getDefaultAdminUser() : {0}", ex);
		}
		return "admin";
	}
}
