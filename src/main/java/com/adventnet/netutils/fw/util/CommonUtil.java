package com.adventnet.netutils.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Common helpers of the module.
 */
public class CommonUtil {

	private static Logger logger = Logger.getLogger("oputils");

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
}
