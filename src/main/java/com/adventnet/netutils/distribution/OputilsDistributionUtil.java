package com.adventnet.netutils.distribution;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.manageengine.opmanager.server.distribution.CentralSync;

import org.json.JSONObject;

/**
 * Sends a probe's module data to its central server.
 */
public class OputilsDistributionUtil {

	/**
	 * Sends the switch's SPMInputConfig row, with this probe's id, to the central server as an
	 * addition (isNew) or an update. Nothing is sent when there is no such switch.
	 */
	public void sendSPMDataToCentral(Object configId, boolean isNew) throws DataAccessException {
		Row row = DataAccess.get("SPMInputConfig", new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), configId, 0))
				.getFirstRow("SPMInputConfig");
		if (row == null) {
			return;
		}
		JSONObject data = new JSONObject();
		for (String column : new String[] { "CONFIG_ID", "SWITCH_ID", "SWITCHNAME", "STATUS", "TASK_ID", "TYPE", "PROBEID" }) {
			data.put(column, row.get(column) == null ? JSONObject.NULL : row.get(column));
		}
		JSONObject message = new JSONObject();
		message.put("operation", isNew ? "add" : "update");
		message.put("probeId", NmsUtil.getProbeKey());
		message.put("SPMInputConfig", data);
		CentralSync.sendToCentral("SPM", message.toString());
	}
}
