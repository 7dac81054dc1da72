package com.adventnet.netutils.sdn;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.opmanager.server.sdn.ACIDBHandler;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The store side of ACI switches in the switch port mapper: the host's fabric switch details, and
 * the switch's SNMP resource, properties and ports.
 */
public class SPMACIUtil {

	private static Logger logger = Logger.getLogger("spm");

	/**
	 * The fabric switch's "ipaddress" and "name" (of its host managed object) and "aciName" (its
	 * node name in the fabric); empty when the host lacks the fabric object, the managed object or
	 * its address.
	 */
	public HashMap getACIFabricSwitchDetails(Long moId) throws DataAccessException {
		HashMap<String, String> details = new HashMap<String, String>();
		Row fabricRow = ACIDBHandler.getInstance().getFabricObjectDO(moId).getFirstRow("ACIFabricObject");
		Row moRow = DataAccess.get("ManagedObject", new Criteria(new Column("ManagedObject", "MOID"), moId, 0)).getFirstRow("ManagedObject");
		if (fabricRow != null && moRow != null && moRow.get("IPADDRESS") != null) {
			details.put("ipaddress", (String) moRow.get("IPADDRESS"));
			details.put("name", (String) moRow.get("NAME"));
			details.put("aciName", (String) fabricRow.get("NAME"));
		}
		return details;
	}

	/**
	 * The resource's SNMPResources row; null when it has none.
	 */
	public Row getSNMPResourceRow(Object resourceId) throws DataAccessException {
		return DataAccess.get("SNMPResources", new Criteria(new Column("SNMPResources", "RESOURCEID"), resourceId, 0))
				.getFirstRow("SNMPResources");
	}

	/**
	 * Writes the fabric switch's model, serial number, role and DN as the SYSDETAILS (JSON) of the
	 * object's SPMInputConfig row, and saves the object.
	 */
	public static void updateDeviceProperties(Long moId, DataObject dataObject) throws DataAccessException {
		Row fabricRow = ACIDBHandler.getInstance().getFabricObjectDO(moId).getFirstRow("ACIFabricObject");
		Row config = dataObject.getFirstRow("SPMInputConfig");
		if (fabricRow == null || config == null) {
			return;
		}
		JSONObject properties = new JSONObject();
		properties.put("model", fabricRow.get("MODEL"));
		properties.put("serial", fabricRow.get("SERIAL"));
		properties.put("role", fabricRow.get("ROLE"));
		properties.put("dn", fabricRow.get("DNAME"));
		config.set("SYSDETAILS", properties.toString());
		dataObject.updateRow(config);
		DataAccess.update(dataObject);
	}

	/**
	 * Replaces the ports (OpUtilsSNMPInterface rows) of the ACI switch of that name with the given
	 * ones, and sets its last scan time, in one write.
	 */
	public void populateACISwitchPortsInDB(String switchName, HashMap<String, ACISwitchPortParser> portsMap) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName, 0);
		criteria = criteria.and(new Criteria(new Column("SPMInputConfig", "TYPE"), "ACI", 0));
		DataObject dataObject = DataAccess.get(Arrays.asList("SPMInputConfig", "OpUtilsSNMPInterface"), criteria);
		Row config = dataObject.getFirstRow("SPMInputConfig");
		if (config == null) {
			logger.log(Level.WARNING, "populateACISwitchPortsInDB: no ACI switch named {0}", switchName);
			return;
		}
		for (Iterator<Row> it = dataObject.getRows("OpUtilsSNMPInterface"); it.hasNext();) {
			dataObject.deleteRow(it.next());
		}
		for (Map.Entry<String, ACISwitchPortParser> entry : portsMap.entrySet()) {
			ACISwitchPortParser port = entry.getValue();
			Row row = new Row("OpUtilsSNMPInterface");
			row.set("CONFIG_ID", config.get("CONFIG_ID"));
			row.set("IFDESCR", port.getPortName());
			row.set("IFSPEED", port.getSpeed());
			row.set("IFADMINSTATUS", toStatus(port.getAdminStatus()));
			row.set("IFOPERSTATUS", toStatus(port.getOperStatus()));
			row.set("MACADDRESS", port.getMacAddresses().isEmpty() ? null : String.join(",", port.getMacAddresses()));
			row.set("IPADDRESS", port.getIpAddresses().isEmpty() ? null : String.join(",", port.getIpAddresses()));
			dataObject.addRow(row);
		}
		config.set("LAST_SCAN_TIME", new Timestamp(System.currentTimeMillis()));
		dataObject.updateRow(config);
		DataAccess.update(dataObject);
		logger.log(Level.INFO, "populateACISwitchPortsInDB: {0} ports of {1} stored", new Object[] { portsMap.size(), switchName });
	}

	// The interface status of IF-MIB: 1 up, 2 down, 4 unknown; null when not known at all.
	private static Integer toStatus(String state) {
		if (state == null) {
			return null;
		}
		return state.equals("up") ? 1 : state.equals("down") ? 2 : 4;
	}
}
