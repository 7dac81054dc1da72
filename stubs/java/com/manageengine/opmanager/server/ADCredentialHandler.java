// Stand-in for the host server's AD credential handler: getADAuthConfig gives the group ids stored
// (serialized) in GROUP_ID for one AD authorization, keyed by its FILTERID, each as a guarded
// object stream. A filter id of -1 matches every filter.
package com.manageengine.opmanager.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.itom.framework.ITOMObjectInputStream;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Iterator;

public class ADCredentialHandler {

	private static final ADCredentialHandler INSTANCE = new ADCredentialHandler();

	public static ADCredentialHandler getInstance() {
		return INSTANCE;
	}

	public HashMap getADAuthConfig(Long adId, Long filterId, int moduleId, int category) throws Exception {
		Criteria criteria = new Criteria(new Column("AD_Authorization", "AD_ID"), adId, 0)
				.and(new Criteria(new Column("AD_Authorization", "MODULE_ID"), moduleId, 0))
				.and(new Criteria(new Column("AD_Authorization", "CATEGORY"), category, 0));
		if (filterId != -1) {
			criteria = criteria.and(new Criteria(new Column("AD_Authorization", "FILTERID"), filterId, 0));
		}
		HashMap config = new HashMap();
		for (Iterator it = DataAccess.get("AD_Authorization", criteria).getRows("AD_Authorization"); it.hasNext();) {
			Row row = (Row) it.next();
			byte[] groups = (byte[]) row.get("GROUP_ID");
			if (groups != null) {
				config.put(row.get("FILTERID"), new ITOMObjectInputStream(new ByteArrayInputStream(groups)));
			}
		}
		return config;
	}
}
