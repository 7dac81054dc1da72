package com.adventnet.netutils.ipam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The IP address manager's group tree (TreeGroups, TreeRelation, TreeToSubNet).
 */
public class IPAMTreeAction {

	private static final Logger logger = Logger.getLogger(IPAMTreeAction.class.getName());

	/**
	 * GID of the group named "Default Group", as text; null when absent.
	 */
	public static String getDefaultGroupId() {
		Long gid = getGroupIdIfExist("Default Group");
		return gid == null ? null : gid.toString();
	}

	/**
	 * GID of the group with this name (the first one when several), null when there is none.
	 */
	public static Long getGroupIdIfExist(String groupName) {
		try {
			DataObject dobj = DataAccess.get("TreeGroups", new Criteria(new Column("TreeGroups", "GROUPNAME"), groupName, 0));
			Row row = dobj.getFirstRow("TreeGroups");
			return row == null ? null : (Long) row.get("GID");
		} catch (DataAccessException ex) {
			logger.log(Level.WARNING, "Cannot read the tree group " + groupName, ex);
			return null;
		}
	}

	/**
	 * Puts a subnet in the tree: a group named after its network address, a leaf (ISLEAF 1) under
	 * the parent group, linked to the subnet's NETID.
	 */
	public static void importSubnet(Long netId, String subnetAddress, String parentGroupId) throws DataAccessException {
		Row treeGroupRow = new Row("TreeGroups");
		treeGroupRow.set("GROUPNAME", subnetAddress);
		Row treeRelationRow = new Row("TreeRelation");
		treeRelationRow.set("GID", treeGroupRow.get("GID"));
		treeRelationRow.set("PID", parentGroupId);
		treeRelationRow.set("ISLEAF", 1L);
		Row treeToSubnetRow = new Row("TreeToSubNet");
		treeToSubnetRow.set("GID", treeGroupRow.get("GID"));
		treeToSubnetRow.set("NETID", netId);
		DataObject dobj = DataAccess.constructDataObject();
		dobj.addRow(treeGroupRow);
		dobj.addRow(treeRelationRow);
		dobj.addRow(treeToSubnetRow);
		DataAccess.add(dobj);
	}
}
