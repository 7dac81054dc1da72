package com.adventnet.netutils.ipam;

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
 * The IPAM tree: groups in TreeGroups, their parents in TreeRelation and their subnets in
 * TreeToSubNet.
 */
public class IPAMTreeAction {

	private static Logger logger = Logger.getLogger(IPAMTreeAction.class.getName());

	/**
	 * The GID, as text, of the IPAM tree's built-in "Default Group" (the lowest GID of that name),
	 * or null when there is none.
	 */
	public static String getDefaultGroupId() {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("TreeGroups"));
			query.addSelectColumn(new Column("TreeGroups", "GID"));
			query.setCriteria(new Criteria(new Column("TreeGroups", "GROUPNAME"), "Default Group", 0));
			query.addSortColumn(new SortColumn(new Column("TreeGroups", "GID"), true));
			Row row = DataAccess.get(query).getFirstRow("TreeGroups");
			return row == null ? null : "" + row.get("GID");
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in getDefaultGroupId() : {0}", ex);
			return null;
		}
	}
}
