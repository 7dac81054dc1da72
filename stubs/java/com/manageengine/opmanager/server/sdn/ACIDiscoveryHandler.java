// Stand-in for the host server's ACI discovery: reads the l1PhysIf, ethpmPhysIf and fvCEp class
// queries from the controller's REST API at protocol://host:port, sending the given credentials
// as HTTP Basic authorization. The interface classes are scoped to the switch's DN when one is given.
package com.manageengine.opmanager.server.sdn;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class ACIDiscoveryHandler {

	private static final ACIDiscoveryHandler INSTANCE = new ACIDiscoveryHandler();

	public static ACIDiscoveryHandler getInstance() {
		return INSTANCE;
	}

	/** The body of each class query by class name; IOException when the controller does not answer 200. */
	public Map<String, Object> discoverACI(Map<String, String> connectionProps, Map<String, String> authParams,
			Map<String, Object> addnlProps) throws IOException {
		String base = connectionProps.get("protocol") + "://" + connectionProps.get("host") + ":" + connectionProps.get("port")
				+ "/api/node/class/";
		String switchDN = (String) addnlProps.get("switchDN");
		String scope = switchDN == null ? "" : switchDN + "/";
		String auth = "Basic " + Base64.getEncoder().encodeToString(
				(authParams.get("userName") + ":" + authParams.get("password")).getBytes(StandardCharsets.UTF_8));
		int timeout = Integer.parseInt(authParams.get("timeout")) * 1000;
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("l1PhysIf", get(base + scope + "l1PhysIf.json", auth, timeout));
		response.put("ethpmPhysIf", get(base + scope + "ethpmPhysIf.json", auth, timeout));
		response.put("fvCEp", get(base + "fvCEp.json?rsp-subtree=children&rsp-subtree-class=fvRsCEpToPathEp,fvIp", auth, timeout));
		return response;
	}

	private static String get(String url, String auth, int timeout) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestProperty("Authorization", auth);
			con.setRequestProperty("Accept", "application/json");
			if (con.getResponseCode() != 200) {
				throw new IOException("ACI controller answered " + con.getResponseCode() + " to " + url);
			}
			try (InputStream in = con.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			con.disconnect();
		}
	}
}
