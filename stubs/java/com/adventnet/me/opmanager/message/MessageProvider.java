// Stand-in for the host server's message framework: whether each message is hidden is kept in
// the host table OpMessageState.
package com.adventnet.me.opmanager.message;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class MessageProvider {

	private static final MessageProvider INSTANCE = new MessageProvider();

	public static MessageProvider getInstance() {
		return INSTANCE;
	}

	public void hideMessageForAction(String action) throws DataAccessException {
		setHidden(action, true);
	}

	public void unhideMessageForAction(String action) throws DataAccessException {
		setHidden(action, false);
	}

	private synchronized void setHidden(String action, boolean hidden) throws DataAccessException {
		DataObject dobj = DataAccess.get("OpMessageState", new Criteria(new Column("OpMessageState", "ACTION_NAME"), action, 0));
		Row row = dobj.getFirstRow("OpMessageState");
		if (row == null) {
			row = new Row("OpMessageState");
			row.set("ACTION_NAME", action);
			row.set("HIDDEN", hidden);
			dobj.addRow(row);
		} else {
			row.set("HIDDEN", hidden);
			dobj.updateRow(row);
		}
		DataAccess.update(dobj);
	}
}
