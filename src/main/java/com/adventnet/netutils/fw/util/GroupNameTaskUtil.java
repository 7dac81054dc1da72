package com.adventnet.netutils.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The named groups of each tool, kept in GroupNameTask. A group's TASK_ID is what the tool's rows
 * (SubNetwork, SPMInputConfig) hold in their TASK_ID column.
 */
public class GroupNameTaskUtil {

	private static Logger logger = Logger.getLogger(GroupNameTaskUtil.class.getName());

	/**
	 * The TASK_ID of the group with this name for the tool (for example "SWITCH_PORT_MAPPER"), or
	 * null when the tool has no such group or it cannot be read.
	 */
	public static Long getGroupID(String groupName, String toolId) {
		try {
			Criteria criteria = new Criteria(new Column("GroupNameTask", "GROUPNAME"), groupName, 0);
			criteria = criteria.and(new Criteria(new Column("GroupNameTask", "TOOL_ID"), toolId, 0));
			Row row = DataAccess.get("GroupNameTask", criteria).getFirstRow("GroupNameTask");
			return row == null ? null : (Long) row.get("TASK_ID");
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in getGroupID() for {0} of {1} : {2}", new Object[]{groupName, toolId, ex});
			return null;
		}
	}
}
