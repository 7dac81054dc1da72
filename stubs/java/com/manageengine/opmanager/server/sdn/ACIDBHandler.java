// Stand-in for the host server's ACI store access: the fabric objects (host table ACIFabricObject)
// and the REST credentials of the fabric's controller (host table SDNControllerCredential).
package com.manageengine.opmanager.server.sdn;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;

public class ACIDBHandler {

	private static final ACIDBHandler INSTANCE = new ACIDBHandler();

	public static ACIDBHandler getInstance() {
		return INSTANCE;
	}

	/** The ACIFabricObject row of the switch (none when the host has no such fabric object). */
	public DataObject getFabricObjectDO(Long moId) throws DataAccessException {
		return DataAccess.get("ACIFabricObject", new Criteria(new Column("ACIFabricObject", "ACIFABRICID"), moId, 0));
	}

	/**
	 * The controller's credential in the form the port scan takes (port, protocol, userName,
	 * password, timeout, credentialName); null when the controller has none.
	 */
	public Map<String, Object> getCredentialDetails(Long sdnMoId) throws DataAccessException {
		Row row = DataAccess.get("SDNControllerCredential",
				new Criteria(new Column("SDNControllerCredential", "SDNMOID"), sdnMoId, 0)).getFirstRow("SDNControllerCredential");
		if (row == null) {
			return null;
		}
		Map<String, Object> details = new HashMap<String, Object>();
		details.put("port", row.get("PORT"));
		details.put("protocol", row.get("PROTOCOL"));
		details.put("userName", row.get("USERNAME"));
		details.put("password", row.get("PASSWORD"));
		details.put("timeout", row.get("TIMEOUT"));
		details.put("credentialName", row.get("CREDENTIALNAME"));
		return details;
	}
}
