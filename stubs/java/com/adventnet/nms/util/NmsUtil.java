// Stand-in for the host server's utility class: edition flags, server role, probe key, home
// directory and the host's message bundle. The flags are read from system properties of the same
// name (e.g. -DisOpUtils=true), the role from serverRole and the probe key from probeKey.
package com.adventnet.nms.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class NmsUtil {

	public static String AIM_ROOT = System.getProperty("server.dir", ".");

	public static boolean isOpUtils = Boolean.getBoolean("isOpUtils");
	public static boolean isOPM = Boolean.getBoolean("isOPM");
	public static boolean isOPMPLUS = Boolean.getBoolean("isOPMPLUS");
	public static boolean isNetFlow = Boolean.getBoolean("isNetFlow");
	public static boolean isNetFlowDE = Boolean.getBoolean("isNetFlowDE");
	public static boolean isFWA = Boolean.getBoolean("isFWA");
	public static boolean isNCM = Boolean.getBoolean("isNCM");
	public static boolean isMSPCentral = Boolean.getBoolean("isMSPCentral");

	public static int getServerRole() {
		return Integer.getInteger("serverRole", 0);
	}

	public static String getProbeKey() {
		return System.getProperty("probeKey", "1");
	}

	public static String GetString(String key) {
		try {
			return ResourceBundle.getBundle("HostMessages").getString(key);
		} catch (MissingResourceException ex) {
			return key;
		}
	}
}
