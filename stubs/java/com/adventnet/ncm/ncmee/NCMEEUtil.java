// Stand-in for the host's configuration-manager edition check: the system property
// isNCMEnterprise says whether it is the enterprise edition.
package com.adventnet.ncm.ncmee;

public class NCMEEUtil {

	private static final NCMEEUtil INSTANCE = new NCMEEUtil();

	public static NCMEEUtil getInstance() {
		return INSTANCE;
	}

	public boolean isEnterpriseEdition() {
		return Boolean.getBoolean("isNCMEnterprise");
	}
}
