package com.adventnet.netutils.spm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.sdn.ACISwitchDiscovery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.opmanager.server.sdn.ACIDBHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Changes made to the switch port mapper's switches.
 */
public class SPMCsvModifyAction {

	private static Logger logger = Logger.getLogger("spm");

	/**
	 * Starts the port scan of each switch of the list (CONFIG_IDs). An ACI switch's ports are read
	 * from its fabric's controller, with the controller's credentials, through
	 * ACISwitchDiscovery.fetchACIPortDetails. A switch that cannot be scanned is logged and skipped.
	 */
	public void intiateSwitchScan(ArrayList configIds) throws DataAccessException {
		DataObject dataObject = DataAccess.get(Arrays.asList("SPMInputConfig", "SPMMOMapping"),
				new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), configIds, 8));
		for (Iterator<Row> it = dataObject.getRows("SPMInputConfig"); it.hasNext();) {
			Row config = it.next();
			String switchName = (String) config.get("SWITCHNAME");
			if (!"ACI".equals(config.get("TYPE"))) {
				logger.log(Level.WARNING, "intiateSwitchScan: no port scan for switch {0} of type {1}", new Object[] { switchName, config.get("TYPE") });
				continue;
			}
			Row mapping = dataObject.getRow("SPMMOMapping", new Criteria(new Column("SPMMOMapping", "CONFIG_ID"), config.get("CONFIG_ID"), 0));
			Row fabricRow = mapping == null ? null
					: ACIDBHandler.getInstance().getFabricObjectDO((Long) mapping.get("MOID")).getFirstRow("ACIFabricObject");
			Long sdnMoId = fabricRow == null ? null : (Long) fabricRow.get("SDNMOID");
			Map<String, Object> credentialDetails = sdnMoId == null ? null : ACIDBHandler.getInstance().getCredentialDetails(sdnMoId);
			if (credentialDetails == null) {
				logger.log(Level.WARNING, "intiateSwitchScan: ACI switch {0} has no fabric object or controller credential", switchName);
				continue;
			}
			ACISwitchDiscovery.getInstance().fetchACIPortDetails(switchName, (Long) mapping.get("MOID"), credentialDetails, sdnMoId);
		}
	}
}
