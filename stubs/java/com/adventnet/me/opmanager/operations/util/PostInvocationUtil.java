// Stand-in for the host server's file utility: deleteDirectory removes a folder and all it holds.
package com.adventnet.me.opmanager.operations.util;

import java.io.File;

public class PostInvocationUtil {

	private static final PostInvocationUtil INSTANCE = new PostInvocationUtil();

	public static PostInvocationUtil getInstance() {
		return INSTANCE;
	}

	public boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	private boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
