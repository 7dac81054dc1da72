// Stand-in for the host server's message handler: a message is hidden when its table holds a row
// matching the criteria, and shown again when it holds none.
package com.adventnet.me.opmanager.message.handler;

import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

public class OPUMsgHandler {

	public static void checkWhetherToHideOrUnHideMessage(String table, String action, Criteria criteria) throws DataAccessException {
		if (DataAccess.get(table, criteria).isEmpty()) {
			MessageProvider.getInstance().unhideMessageForAction(action);
		} else {
			MessageProvider.getInstance().hideMessageForAction(action);
		}
	}
}
