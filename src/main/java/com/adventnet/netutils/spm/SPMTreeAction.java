package com.adventnet.netutils.spm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The switch port mapper's tree: groups in SPMTreeGroups, their parents in SPMTreeRelation and
 * their switches in SPMTreeToSwitch.
 */
public class SPMTreeAction {

	private static Logger logger = Logger.getLogger(SPMTreeAction.class.getName());

	/**
	 * The GID of the SPM tree's built-in "Default Group" (the lowest GID of that name), or null
	 * when there is none.
	 */
	public static Long getSPMdefaultGroupId() {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("SPMTreeGroups"));
			query.addSelectColumn(new Column("SPMTreeGroups", "GID"));
			query.setCriteria(new Criteria(new Column("SPMTreeGroups", "GROUPNAME"), "Default Group", 0));
			query.addSortColumn(new SortColumn(new Column("SPMTreeGroups", "GID"), true));
			Row row = DataAccess.get(query).getFirstRow("SPMTreeGroups");
			return row == null ? null : (Long) row.get("GID");
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in getSPMdefaultGroupId() : {0}", ex);
			return null;
		}
	}
}
