package com.adventnet.netutils.fw;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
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
			addAuditRow(toolId, String.valueOf(operation), category, description, i18nKey, i18nArgs, userName, null);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Cannot write the audit entry " + description, ex);
		}
	}

	/**
	 * Records an operation on the switch port mapper as a whole. The description's message key
	 * takes its arguments separated by "@@@". A null tool is SWITCH_PORT_MAPPER; a null time is now.
	 */
	public void switchGlobalLevelAudit(String operation, String category, String userName, String description,
			String descriptionKey, String descriptionArgs, String toolId, Timestamp auditTime) throws DataAccessException {
		addAuditRow(toolId == null ? "SWITCH_PORT_MAPPER" : toolId, operation, category, description, descriptionKey,
				descriptionArgs, userName, auditTime);
	}

	private void addAuditRow(String toolId, String operation, String category, String description, String i18nKey,
			String i18nArgs, String userName, Timestamp auditTime) throws DataAccessException {
		Row row = new Row("AuditLog");
		row.set("TOOL_ID", toolId);
		row.set("OPERATION", operation);
		row.set("CATEGORY", category);
		row.set("DESCRIPTION", description);
		row.set("DESCRIPTION_I18NKEY", i18nKey);
		row.set("DESCRIPTION_I18NARGS", i18nArgs);
		row.set("USERNAME", userName);
		row.set("AUDIT_TIME", auditTime == null ? new Timestamp(System.currentTimeMillis()) : auditTime);
		DataObject dobj = DataAccess.constructDataObject();
		dobj.addRow(row);
		DataAccess.add(dobj);
	}
}
