package com.adventnet.netutils.fw.util;

import java.io.File;

/**
 * Helpers for the module's web side.
 */
public class WebClientUtilities {

	private static final ThreadLocal<String> LOGGED_IN_USER = new ThreadLocal<>();

	/**
	 * The module's cache folder, server.dir/cache, made when missing.
	 */
	public static File getCacheDir() {
		File dir = new File(System.getProperty("server.dir", "."), "cache");
		dir.mkdirs();
		return dir;
	}

	/**
	 * The user the web layer logged in for the request this thread serves; null outside a request
	 * or when nobody is logged in.
	 */
	public static String getLoggedInUserName() {
		return LOGGED_IN_USER.get();
	}

	/**
	 * Called by the web layer at the start (with the user) and end (with null) of each request.
	 */
	public static void setLoggedInUserName(String userName) {
		if (userName == null) {
			LOGGED_IN_USER.remove();
		} else {
			LOGGED_IN_USER.set(userName);
		}
	}
}
