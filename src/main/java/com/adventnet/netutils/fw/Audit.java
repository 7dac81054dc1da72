package com.adventnet.netutils.fw;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The module's audit trail: one AuditLog row per audited action.
 */
public class Audit {

	private static final Logger logger = Logger.getLogger(Audit.class.getName());

	/**
	 * Records an action. category and i18nKey are message keys, i18nArgs their arguments; a
	 * failure to write is logged and does not stop the caller.
	 */
	public void addAuditData(String toolId, int operation, String category, String description, String i18nKey, String i18nArgs, String userName) {
		try {
			Row row = new Row("AuditLog");
			row.set("TOOL_ID", toolId);
			row.set("OPERATION", String.valueOf(operation));
			row.set("CATEGORY", category);
			row.set("DESCRIPTION", description);
			row.set("DESCRIPTION_I18NKEY", i18nKey);
			row.set("DESCRIPTION_I18NARGS", i18nArgs);
			row.set("USERNAME", userName);
			row.set("AUDIT_TIME", new Timestamp(System.currentTimeMillis()));
			DataObject dobj = DataAccess.constructDataObject();
			dobj.addRow(row);
			DataAccess.add(dobj);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Cannot write the audit entry " + description, ex);
		}
	}
}
