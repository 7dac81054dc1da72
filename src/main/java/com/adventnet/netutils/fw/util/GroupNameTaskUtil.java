package com.adventnet.netutils.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The named groups of each tool, kept in GroupNameTask.
 */
public class GroupNameTaskUtil {

	private static Logger logger = Logger.getLogger("oputils");

	/**
	 * The TASK_ID of the tool's group of that name; null when there is none.
	 */
	public static Long getGroupID(String groupName, String toolId) {
		try {
			Criteria criteria = new Criteria(new Column("GroupNameTask", "GROUPNAME"), groupName, 0);
			criteria = criteria.and(new Criteria(new Column("GroupNameTask", "TOOL_ID"), toolId, 0));
			Row row = DataAccess.get("GroupNameTask", criteria).getFirstRow("GroupNameTask");
			return row == null ? null : (Long) row.get("TASK_ID");
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in getGroupID() in GroupNameTaskUtil.java || Exception :: {0}", ex);
			return null;
		}
	}

	/**
	 * The TASK_ID of the tool's "Default Group"; null when there is none.
	 */
	public static Long getDefaultGroupID(String toolId) {
		return getGroupID("Default Group", toolId);
	}
}
