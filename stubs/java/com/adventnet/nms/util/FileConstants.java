// Stand-in for the host server's folder constants, all under server.dir and ending in a separator.
// WIN_SYS_ROOT is set on Windows only.
package com.adventnet.nms.util;

import java.io.File;

public class FileConstants {

	private static final String HOME = System.getProperty("server.dir", ".") + File.separator;

	public static final String BIN_DIR = HOME + "bin" + File.separator;
	public static final String LIB_DIR = HOME + "lib" + File.separator;
	public static final String MIBS_DIR = HOME + "mibs" + File.separator;
	public static final String CONF_APPLICATION_DIR = HOME + "conf" + File.separator + "OpManager" + File.separator
			+ "application" + File.separator;
	public static final String WIN_SYS_ROOT = System.getProperty("os.name", "").startsWith("Win")
			? System.getenv("SystemRoot") + File.separator + "System32" + File.separator : null;
}
