package com.adventnet.netutils.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

/**
 * The IP resources of IPAM (IPResources).
 */
public class IPResourceUtil {

	public static final int UP = 1;

	/**
	 * The IPResources rows of the address; never null, and without an IPResources table
	 * (size -1) when the address is not known.
	 */
	public static DataObject getIPDOForIP(String ipAddress) throws DataAccessException {
		return DataAccess.get("IPResources", new Criteria(new Column("IPResources", "IPADDRESS"), ipAddress, 0));
	}
}
