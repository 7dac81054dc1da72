package com.adventnet.netutils.ipam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

/**
 * Active Directory domains (ADDomain rows) whose credentials the DNS and DHCP servers use.
 */
public class ADUtil {

	/**
	 * The ADDomain rows with this id and, when given, this domain name; a null argument does not
	 * restrict. The table is absent from the result when no row matches.
	 */
	public DataObject getADDomainDO(Long domainId, String domainName) throws DataAccessException {
		Criteria criteria = null;
		if (domainId != null) {
			criteria = new Criteria(new Column("ADDomain", "DOMAIN_ID"), domainId, 0);
		}
		if (domainName != null) {
			Criteria byName = new Criteria(new Column("ADDomain", "DOMAIN_NAME"), domainName, 0);
			criteria = criteria == null ? byName : criteria.and(byName);
		}
		return DataAccess.get("ADDomain", criteria);
	}
}
