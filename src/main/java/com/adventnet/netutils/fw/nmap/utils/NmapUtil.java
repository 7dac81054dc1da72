package com.adventnet.netutils.fw.nmap.utils;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Integrity checks of the installers shipped in the Nmap folder under server.dir. An installer
 * counts as unmodified only when its MD5 hex digest equals the key shipped for it in the key
 * store (module "oputils"); the keys of the earlier installers, "npcap" and "vcredist", are
 * removed by the upgrade, so the current ones are kept as "npcap1" and "vcredist1".
 */
public class NmapUtil {

	private static Logger logger = Logger.getLogger(NmapUtil.class.getName());

	private static NmapUtil nmapUtil = null;

	public static synchronized NmapUtil getInstance() {
		if (nmapUtil == null) {
			nmapUtil = new NmapUtil();
		}
		return nmapUtil;
	}

	private NmapUtil() {
	}

	public boolean isNpCapFileModified() {
		return isFileModified("npcap-1.86-oem.exe", "npcap1");
	}

	public boolean isVCRedistFileModified() {
		return isFileModified("vcredist_x86.exe", "vcredist1");
	}

	/**
	 * True unless the file exists and its MD5 matches the stored key. A missing key, a missing file
	 * or a read failure counts as modified, so nothing unverified is installed.
	 */
	private boolean isFileModified(String fileName, String keyName) {
		File file = new File(System.getProperty("server.dir") + File.separator + "Nmap" + File.separator + fileName);
		try (InputStream in = new FileInputStream(file)) {
			String md5 = DigestUtils.md5Hex(in);
			String key = ITOMSecurityUtil.getInstance().getExternalAuthKey("oputils", keyName);
			return !(IPAMAPIUtil.isNotNull(key) && key.equalsIgnoreCase(md5));
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Unable to verify {0} in NmapUtil.java || {1}", new Object[]{file, ex});
			return true;
		}
	}
}
