package com.adventnet.netutils.sdn;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads an ACI switch's ports from the controller's class query replies, and holds one port. The
 * ports are keyed by their DN, e.g. "topology/pod-1/node-101/sys/phys-[eth1/1]". l1PhysIf gives
 * the ports with their configuration, ethpmPhysIf their operational state, and fvCEp the
 * endpoints (MAC and IP addresses) learnt on them.
 */
public class ACISwitchPortParser {

	private static final Pattern SPEED = Pattern.compile("(\\d+)([MG])");
	// A single port's path, e.g. "topology/pod-1/paths-101/pathep-[eth1/1]".
	private static final Pattern PATH = Pattern.compile("(topology/pod-\\d+)/paths-(\\d+)/pathep-\\[(.+)\\]");

	private String portName;
	private String adminStatus;
	private String operStatus;
	private Long speed;
	private final Set<String> macAddresses = new LinkedHashSet<String>();
	private final Set<String> ipAddresses = new LinkedHashSet<String>();

	/**
	 * The ports of an l1PhysIf reply, in the reply's order, with their admin state and configured speed.
	 */
	public HashMap<String, ACISwitchPortParser> parseResonse(String response) {
		HashMap<String, ACISwitchPortParser> portsMap = new LinkedHashMap<String, ACISwitchPortParser>();
		for (JSONObject attributes : attributes(response, "l1PhysIf")) {
			ACISwitchPortParser port = new ACISwitchPortParser();
			port.portName = attributes.optString("id");
			port.adminStatus = attributes.optString("adminSt", null);
			port.speed = toSpeed(attributes.optString("speed"));
			portsMap.put(attributes.getString("dn"), port);
		}
		return portsMap;
	}

	/**
	 * Merges an ethpmPhysIf reply into the ports: the operational state, and the operational speed
	 * when it is known. Entries of ports not in the map are left out.
	 */
	public HashMap<String, ACISwitchPortParser> parseResonse(HashMap<String, ACISwitchPortParser> portsMap, String response) {
		for (JSONObject attributes : attributes(response, "ethpmPhysIf")) {
			// The entry's DN is its port's DN followed by "/phys".
			String dn = attributes.getString("dn");
			ACISwitchPortParser port = portsMap.get(dn.substring(0, dn.lastIndexOf('/')));
			if (port != null) {
				port.operStatus = attributes.optString("operSt", null);
				Long operSpeed = toSpeed(attributes.optString("operSpeed"));
				if (operSpeed != null) {
					port.speed = operSpeed;
				}
			}
		}
		return portsMap;
	}

	/**
	 * Adds the MAC and IP addresses of each endpoint of an fvCEp reply (with its fvRsCEpToPathEp
	 * and fvIp children) to the port it is attached to. Endpoints on ports not in the map (other
	 * switches) or behind port channels are left out.
	 */
	public HashMap<String, ACISwitchPortParser> parseMACIPFromResonse(HashMap<String, ACISwitchPortParser> portsMap, String response) {
		JSONArray imdata = new JSONObject(response).getJSONArray("imdata");
		for (int i = 0; i < imdata.length(); i++) {
			JSONObject endpoint = imdata.getJSONObject(i).optJSONObject("fvCEp");
			if (endpoint == null) {
				continue;
			}
			JSONObject attributes = endpoint.getJSONObject("attributes");
			Set<String> ips = new LinkedHashSet<String>();
			addIP(ips, attributes.optString("ip"));
			Set<ACISwitchPortParser> ports = new LinkedHashSet<ACISwitchPortParser>();
			JSONArray children = endpoint.optJSONArray("children");
			for (int j = 0; children != null && j < children.length(); j++) {
				JSONObject child = children.getJSONObject(j);
				if (child.has("fvIp")) {
					addIP(ips, child.getJSONObject("fvIp").getJSONObject("attributes").optString("addr"));
				} else if (child.has("fvRsCEpToPathEp")) {
					Matcher path = PATH.matcher(child.getJSONObject("fvRsCEpToPathEp").getJSONObject("attributes").optString("tDn"));
					ACISwitchPortParser port = path.matches()
							? portsMap.get(path.group(1) + "/node-" + path.group(2) + "/sys/phys-[" + path.group(3) + "]") : null;
					if (port != null) {
						ports.add(port);
					}
				}
			}
			for (ACISwitchPortParser port : ports) {
				port.macAddresses.add(attributes.getString("mac").toUpperCase());
				port.ipAddresses.addAll(ips);
			}
		}
		return portsMap;
	}

	private static JSONObject[] attributes(String response, String className) {
		JSONArray imdata = new JSONObject(response).getJSONArray("imdata");
		JSONObject[] out = new JSONObject[imdata.length()];
		for (int i = 0; i < imdata.length(); i++) {
			out[i] = imdata.getJSONObject(i).getJSONObject(className).getJSONObject("attributes");
		}
		return out;
	}

	// ACI gives no address as "" or "0.0.0.0".
	private static void addIP(Set<String> ips, String ip) {
		if (!ip.isEmpty() && !ip.equals("0.0.0.0")) {
			ips.add(ip);
		}
	}

	// A speed such as "10G" or "100M" in bits per second; null for "inherit", "auto" or "unknown".
	private static Long toSpeed(String value) {
		Matcher m = SPEED.matcher(value);
		if (!m.matches()) {
			return null;
		}
		return Long.parseLong(m.group(1)) * (m.group(2).equals("G") ? 1000000000L : 1000000L);
	}

	/** The port's name, e.g. "eth1/1". */
	public String getPortName() {
		return portName;
	}

	/** "up" or "down"; null when unknown. */
	public String getAdminStatus() {
		return adminStatus;
	}

	/** The operational state ("up", "down", ...); null when the port has no operational data. */
	public String getOperStatus() {
		return operStatus;
	}

	/** Bits per second; null when unknown. */
	public Long getSpeed() {
		return speed;
	}

	public Set<String> getMacAddresses() {
		return macAddresses;
	}

	public Set<String> getIpAddresses() {
		return ipAddresses;
	}
}
