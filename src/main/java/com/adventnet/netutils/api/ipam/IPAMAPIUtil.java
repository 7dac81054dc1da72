package com.adventnet.netutils.api.ipam;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.netutils.fw.util.InputValidator;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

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
	 * Whether the module's add-on is enabled in the host, as its isOpUtilsAddOnEnabled system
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

	/**
	 * True when the host answers (see InputValidator.checkAlivenessNew).
	 */
	public static boolean checkAvailablity(String host) {
		return InputValidator.checkAlivenessNew(host) == null;
	}

	/**
	 * Time since startTime, for log lines.
	 */
	public static String getExecutionTime(long startTime) {
		return (System.currentTimeMillis() - startTime) + " ms";
	}

	/**
	 * Every value of the parameter, whether given as repeated parameters or as one comma-separated
	 * list; blanks are dropped. Null when the parameter is absent.
	 */
	public static String[] getParamValues(HttpServletRequest request, String name) {
		String[] values = request.getParameterValues(name);
		if (values == null) {
			return null;
		}
		List<String> list = new ArrayList<>();
		for (String value : values) {
			for (String part : value.split(",")) {
				if (isNotNull(part)) {
					list.add(part.trim());
				}
			}
		}
		return list.toArray(new String[0]);
	}
}
