// Stand-in for the host server's managed-object utility: the NAME of a managed object in the host
// table ManagedObject.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

public class LogicalGroupUtil {

	private static final LogicalGroupUtil INSTANCE = new LogicalGroupUtil();

	public static LogicalGroupUtil getInstance() {
		return INSTANCE;
	}

	/** The managed object's name; null when there is no such managed object. */
	public String getMoName(Long moId) throws DataAccessException {
		Row row = DataAccess.get("ManagedObject", new Criteria(new Column("ManagedObject", "MOID"), moId, 0))
				.getFirstRow("ManagedObject");
		return row == null ? null : (String) row.get("NAME");
	}
}
