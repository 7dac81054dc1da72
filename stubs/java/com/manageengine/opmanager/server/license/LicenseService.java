// Stand-in for the host server's licence service. It always refuses: it grants no switch to the
// switch port mapper. Nothing (key, setting, property or date) changes that.
package com.manageengine.opmanager.server.license;

public final class LicenseService {

	private LicenseService() {
	}

	/** The number of switches the licence allows in the switch port mapper. */
	public static int getAllowedSwitchCount() {
		return 0;
	}
}
