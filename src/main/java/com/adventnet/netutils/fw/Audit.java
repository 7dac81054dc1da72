package com.adventnet.netutils.fw;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;

/**
 * The module's audit trail (AuditLog).
 */
public class Audit {

	/**
	 * Records an operation on the switch port mapper as a whole. The description's message key
	 * takes its arguments separated by "@@@". A null tool is SWITCH_PORT_MAPPER; a null time is now.
	 */
	public void switchGlobalLevelAudit(String operation, String category, String userName, String description,
			String descriptionKey, String descriptionArgs, String toolId, Timestamp auditTime) throws DataAccessException {
		Row row = new Row("AuditLog");
		row.set("TOOL_ID", toolId == null ? "SWITCH_PORT_MAPPER" : toolId);
		row.set("OPERATION", operation);
		row.set("CATEGORY", category);
		row.set("DESCRIPTION", description);
		row.set("DESCRIPTION_I18NKEY", descriptionKey);
		row.set("DESCRIPTION_I18NARGS", descriptionArgs);
		row.set("USERNAME", userName);
		row.set("AUDIT_TIME", auditTime == null ? new Timestamp(System.currentTimeMillis()) : auditTime);
		DataObject dataObject = DataAccess.constructDataObject();
		dataObject.addRow(row);
		DataAccess.add(dataObject);
	}
}
