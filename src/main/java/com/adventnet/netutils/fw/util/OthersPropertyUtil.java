package com.adventnet.netutils.fw.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The module's miscellaneous settings, kept in conf/OthersProperty.properties under the home
 * (server.dir). The file is read on every lookup, so a change takes effect at once.
 */
public class OthersPropertyUtil {

	private static final Logger logger = Logger.getLogger(OthersPropertyUtil.class.getName());

	private static final OthersPropertyUtil INSTANCE = new OthersPropertyUtil();

	public static OthersPropertyUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The value of the setting, null when it or the file is absent.
	 */
	public String getOthersProperty(String key) {
		File file = new File(System.getProperty("server.dir", "."), "conf" + File.separator + "OthersProperty.properties");
		if (!file.exists()) {
			return null;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException ex) {
			logger.log(Level.WARNING, "Cannot read " + file, ex);
		}
		return props.getProperty(key);
	}
}
