package com.adventnet.netutils.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The groups and devices a user may see (OpUUserScopeForGroup, OpUUserScopeForDevice). Tool_ID 1
 * is IPAM, 2 is SPM. A user with no group scope of a tool sees all of that tool's groups. Work
 * started by the server rather than by a user, such as discovery, is done as the default admin user.
 */
public class OpUtilsUserScopeUtil {

	private static Logger logger = Logger.getLogger("oputils");

	private static final int SPM_TOOL_ID = 2;

	private final String userName;

	public OpUtilsUserScopeUtil() {
		this.userName = CommonUtil.getDefaultAdminUser();
	}

	/**
	 * Whether the SPM group is in the user's scope; false when the user or the scope cannot be read.
	 */
	public boolean isSPMGroupAssociateWithUser(Long groupId) {
		try {
			Row user = DataAccess.get("AaaUser", new Criteria(new Column("AaaUser", "FIRST_NAME"), userName, 0)).getFirstRow("AaaUser");
			if (user == null || groupId == null) {
				return false;
			}
			Criteria criteria = new Criteria(new Column("OpUUserScopeForGroup", "USER_ID"), user.get("USER_ID"), 0);
			criteria = criteria.and(new Criteria(new Column("OpUUserScopeForGroup", "Tool_ID"), SPM_TOOL_ID, 0));
			DataObject scope = DataAccess.get("OpUUserScopeForGroup", criteria);
			return scope.size("OpUUserScopeForGroup") <= 0
					|| scope.getRow("OpUUserScopeForGroup", new Criteria(new Column("OpUUserScopeForGroup", "GROUP_ID"), groupId, 0)) != null;
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in isSPMGroupAssociateWithUser() in OpUtilsUserScopeUtil.java || Exception :: {0}", ex);
			return false;
		}
	}
}
