package com.adventnet.netutils.api.spm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Helpers of the switch port mapper API.
 */
public class SPMAPIUtil {

	/**
	 * Records that the switch CONFIG_ID was added from the host's managed object MOID
	 * (SPMMOMapping): adds the mapping, or points an existing one to this MOID.
	 */
	public static void checkAndAddMapping(Long moId, Long configId) throws DataAccessException {
		DataObject dataObject = DataAccess.get("SPMMOMapping", new Criteria(new Column("SPMMOMapping", "CONFIG_ID"), configId, 0));
		Row row = dataObject.getFirstRow("SPMMOMapping");
		if (row == null) {
			row = new Row("SPMMOMapping");
			row.set("CONFIG_ID", configId);
			row.set("MOID", moId);
			dataObject.addRow(row);
		} else if (!moId.equals(row.get("MOID"))) {
			row.set("MOID", moId);
			dataObject.updateRow(row);
		}
		DataAccess.update(dataObject);
	}
}
