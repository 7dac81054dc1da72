package com.adventnet.netutils.fw.util;

import com.adventnet.netutils.fw.i18n.I18nUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks on user input.
 */
public class InputValidator {

	private static final Logger logger = Logger.getLogger(InputValidator.class.getName());

	private static final int ALIVENESS_TIMEOUT = 3000;

	/**
	 * Null when the host answers from this machine (ICMP echo, or the TCP echo port when ICMP is
	 * not allowed), otherwise the message to show.
	 */
	public static String checkAlivenessNew(String host) {
		try {
			if (InetAddress.getByName(host).isReachable(ALIVENESS_TIMEOUT)) {
				return null;
			}
		} catch (IOException ex) {
			logger.log(Level.INFO, "Aliveness check of {0} failed: {1}", new Object[]{host, ex});
		}
		return I18nUtil.getMsg("opu.ipam.HOST_NOT_REACHABLE", host);
	}
}
