package com.adventnet.netutils.fw.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads the module's messages from OpUtilsMessages.properties. An unknown key is returned as it is.
 */
public class I18nUtil {

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("OpUtilsMessages");

	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException ex) {
			return key;
		}
	}

	public static String getMsg(String key, Object... args) {
		String message = getString(key);
		return args.length == 0 ? message : MessageFormat.format(message, args);
	}
}
