// Stand-in for the host server's security utility: external keys (such as a script's checksum)
// are kept as module.name=value in conf/externalKeys.properties under server.dir.
package com.adventnet.me.itom.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ITOMSecurityUtil {

	private static final ITOMSecurityUtil INSTANCE = new ITOMSecurityUtil();

	public static ITOMSecurityUtil getInstance() {
		return INSTANCE;
	}

	private File keyFile() {
		return new File(System.getProperty("server.dir", "."), "conf" + File.separator + "externalKeys.properties");
	}

	private Properties load() throws IOException {
		Properties keys = new Properties();
		if (keyFile().exists()) {
			try (InputStream in = new FileInputStream(keyFile())) {
				keys.load(in);
			}
		}
		return keys;
	}

	public synchronized String getExternalAuthKey(String module, String name) throws IOException {
		return load().getProperty(module + "." + name);
	}

	public synchronized void deleteExternalKeyInPPM(String module, String name) throws IOException {
		Properties keys = load();
		if (keys.remove(module + "." + name) != null) {
			try (OutputStream out = new FileOutputStream(keyFile())) {
				keys.store(out, null);
			}
		}
	}
}
