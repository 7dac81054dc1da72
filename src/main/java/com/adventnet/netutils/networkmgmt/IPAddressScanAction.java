package com.adventnet.netutils.networkmgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

/**
 * Subnet lookups of the IP address scan.
 */
public class IPAddressScanAction {

	/**
	 * NETID of the subnet with this network address and mask, null when there is none.
	 */
	public Long getSubNetId(String networkAddress, String subnetMask) throws DataAccessException {
		Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), networkAddress, 0)
				.and(new Criteria(new Column("SubNetwork", "SUBNETMASKADDRESS"), subnetMask, 0));
		Row row = DataAccess.get("SubNetwork", criteria).getFirstRow("SubNetwork");
		return row == null ? null : (Long) row.get("NETID");
	}
}
