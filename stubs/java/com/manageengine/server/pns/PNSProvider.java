// Stand-in for the host server's push notification service: it logs each push.
package com.manageengine.server.pns;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PNSProvider {

	private static final Logger LOGGER = Logger.getLogger(PNSProvider.class.getName());

	public static void sendToAllConnectedSessions(String message) {
		LOGGER.log(Level.INFO, "Push to all sessions: {0}", message);
	}
}
