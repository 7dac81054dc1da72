package com.adventnet.netutils.api.ipam;

import com.adventnet.netutils.fw.util.InputValidator;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers for the IP address manager's request handling.
 */
public class IPAMAPIUtil {

	/**
	 * True for null, blank and the text "null", which is how a missing value often arrives from a
	 * request or from string concatenation.
	 */
	public static boolean isNull(String value) {
		return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
	}

	public static boolean isNotNull(String value) {
		return !isNull(value);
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
