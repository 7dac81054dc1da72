package com.adventnet.netutils.api.ipam;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.util.NmsUtil;

/**
 * Helpers of the IPAM API.
 */
public class IPAMAPIUtil {

	/**
	 * True when the value is null, blank, or the text "null".
	 */
	public static boolean isNull(String value) {
		return value == null || value.trim().isEmpty() || value.trim().equals("null");
	}

	public static boolean isNotNull(String value) {
		return !isNull(value);
	}

	/**
	 * Whether the OpUtils add-on is enabled in the host, as its isOpUtilsAddOnEnabled system
	 * setting says.
	 */
	public static boolean isOpUtilsModuleEnabledInOPM() {
		return "true".equals(OpManagerServerUtil.systemSettingsProps.get("isOpUtilsAddOnEnabled"));
	}

	/**
	 * On a probe, names carry the probe id as a suffix "_" + probe key; this gives the name without it.
	 */
	public static String removeProbeIdFrmSubnet(String name) {
		String suffix = "_" + NmsUtil.getProbeKey();
		if (name != null && name.endsWith(suffix)) {
			return name.substring(0, name.length() - suffix.length());
		}
		return name;
	}
}
