// Stand-in for the host server's probe-to-central channel: it logs each message a probe would send
// to its central server.
package com.manageengine.opmanager.server.distribution;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CentralSync {

	private static final Logger LOGGER = Logger.getLogger(CentralSync.class.getName());

	public static void sendToCentral(String module, String data) {
		LOGGER.log(Level.INFO, "To central ({0}): {1}", new Object[] { module, data });
	}
}
