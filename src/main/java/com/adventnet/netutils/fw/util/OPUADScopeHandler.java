package com.adventnet.netutils.fw.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * The AD scopes of the module's tools: the group ids an AD authorization grants, stored
 * serialized in AD_Authorization.GROUP_ID.
 */
public class OPUADScopeHandler {

	private static OPUADScopeHandler handler = null;

	public static synchronized OPUADScopeHandler getInstance() {
		if (handler == null) {
			handler = new OPUADScopeHandler();
		}
		return handler;
	}

	private OPUADScopeHandler() {
	}

	/**
	 * The object in Java serialized form, as it is stored in a binary column.
	 */
	public byte[] toByteArray(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		return bytes.toByteArray();
	}
}
