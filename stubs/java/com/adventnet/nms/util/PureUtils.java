// Stand-in for the host server's path utility: rootDir is the home, server.dir.
package com.adventnet.nms.util;

public class PureUtils {

	public static String rootDir = System.getProperty("server.dir", ".");
}
