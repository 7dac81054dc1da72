package com.adventnet.netutils.spm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;

/**
 * Helpers of the switch port mapper.
 */
public class SPMUtil {

	/**
	 * Whether the switch is already in the switch port mapper: a switch named by the address or
	 * the name, or one whose IP resource has the address.
	 */
	public static boolean isExist(String ipAddress, String switchName) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
		query.addJoin(new Join("SPMInputConfig", "IPResources", new String[] { "SWITCH_ID" }, new String[] { "RESOURCEID" }, 1));
		query.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
		Criteria criteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), new String[] { ipAddress, switchName }, 8);
		criteria = criteria.or(new Criteria(new Column("IPResources", "IPADDRESS"), ipAddress, 0));
		query.setCriteria(criteria);
		return DataAccess.get(query).size("SPMInputConfig") > 0;
	}

	/**
	 * Adds to the object a new IP resource of the address (its OpUtilsResources and IPResources
	 * rows), up, with the MAC address when one is given.
	 */
	public static void addNewResourceRow(DataObject dataObject, String ipAddress, String macAddress) {
		Row resourceRow = new Row("OpUtilsResources");
		Row ipRow = new Row("IPResources");
		ipRow.set("RESOURCEID", resourceRow.get("RESOURCEID"));
		ipRow.set("IPADDRESS", ipAddress);
		IPResourceUtil.fillAddrInLong(ipRow);
		ipRow.set("STATUS", IPResourceUtil.UP);
		ipRow.set("LASTUPDATETIME", new Timestamp(System.currentTimeMillis()));
		ipRow.set("MACADDRESS", macAddress);
		dataObject.addRow(resourceRow);
		dataObject.addRow(ipRow);
	}

	/**
	 * The GID of the SPM tree's default group.
	 */
	public static Long getDefaultGroupId() {
		return SPMTreeAction.getSPMdefaultGroupId();
	}
}
