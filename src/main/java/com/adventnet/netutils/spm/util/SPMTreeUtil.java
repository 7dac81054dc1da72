package com.adventnet.netutils.spm.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Changes to the switch port mapper's group tree.
 */
public class SPMTreeUtil {

	/**
	 * Files a switch in the tree: a group named after the switch, as a leaf under the parent
	 * group, linked to the switch's CONFIG_ID.
	 */
	public static void addNewSwitchInTreeGroup(Long configId, String switchName, String parentGroupId) throws DataAccessException {
		Row treeGroupRow = new Row("SPMTreeGroups");
		treeGroupRow.set("GROUPNAME", switchName);
		Row treeRelationRow = new Row("SPMTreeRelation");
		treeRelationRow.set("GID", treeGroupRow.get("GID"));
		treeRelationRow.set("PID", Long.valueOf(parentGroupId));
		treeRelationRow.set("ISLEAF", 1L);
		Row treeToSwitchRow = new Row("SPMTreeToSwitch");
		treeToSwitchRow.set("GID", treeGroupRow.get("GID"));
		treeToSwitchRow.set("CONFIG_ID", configId);
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(treeGroupRow);
		dataObject.addRow(treeRelationRow);
		dataObject.addRow(treeToSwitchRow);
		DataAccess.add(dataObject);
	}
}
