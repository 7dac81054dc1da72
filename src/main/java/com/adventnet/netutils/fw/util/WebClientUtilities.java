package com.adventnet.netutils.fw.util;

import java.io.File;

/**
 * Helpers of the module's web side.
 */
public class WebClientUtilities {

	/**
	 * The module's cache folder, cache under server.dir, made when missing.
	 */
	public static File getCacheDir() {
		File cacheDir = new File(System.getProperty("server.dir", "."), "cache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}
}
