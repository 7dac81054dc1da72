package com.adventnet.netutils.fw;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.manageengine.opmanager.server.license.LicenseService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The module's licence limits, as the host's licence service grants them.
 */
public class OpUtilsLicenseManager {

	private static Logger logger = Logger.getLogger("oputils");

	/**
	 * True when the switch port mapper holds as many switches as the licence grants, or more, so
	 * that no switch may be added; also true when the count cannot be read.
	 */
	public static boolean isSPMLicenceExceeded() {
		try {
			SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
			query.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
			int switches = Math.max(0, DataAccess.get(query).size("SPMInputConfig"));
			return switches >= LicenseService.getAllowedSwitchCount();
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occurred in isSPMLicenceExceeded() in OpUtilsLicenseManager.java || Exception :: {0}", ex);
			return true;
		}
	}
}
