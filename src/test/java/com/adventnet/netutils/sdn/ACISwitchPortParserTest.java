/*
 * Tests ACISwitchPortParser on JSON replies built in code. The same builders also feed the
 * controller in ACISwitchDiscoveryTest. The parse helper chains three calls: parseResonse on the
 * l1PhysIf reply makes a map keyed by port dn, parseResonse again merges the ethpmPhysIf reply
 * into it, and parseMACIPFromResonse adds the fvCEp endpoints.
 */
package com.adventnet.netutils.sdn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The parser's rules: l1PhysIf gives the ports, ethpmPhysIf merges their operational state, and
 * fvCEp adds the MAC and IP addresses of the endpoints on each port of this switch.
 */
class ACISwitchPortParserTest {

	/**
	 * Port dn is this prefix, the number and "]", so port 1 is
	 * topology/pod-1/node-101/sys/phys-[eth1/1], the same text the tests use as map keys.
	 */
	static final String PORT = "topology/pod-1/node-101/sys/phys-[eth1/";

	static String reply(String... items) {
		// Written with single quotes, then all swapped for double quotes; reply() gives
		// {"totalCount":"0","imdata":[]}.
		return ("{'totalCount':'" + items.length + "','imdata':[" + String.join(",", items) + "]}").replace('\'', '"');
	}

	static String l1(int port, String adminSt, String speed) {
		return "{'l1PhysIf':{'attributes':{'dn':'" + PORT + port + "]','id':'eth1/" + port + "','adminSt':'" + adminSt
				+ "','speed':'" + speed + "'}}}";
	}

	static String ethpm(int port, String operSt, String operSpeed) {
		// The ethpm dn is the port dn with "/phys" appended, which the parser has to trace back to
		// the l1 key.
		return "{'ethpmPhysIf':{'attributes':{'dn':'" + PORT + port + "]/phys','operSt':'" + operSt + "','operSpeed':'" + operSpeed + "'}}}";
	}

	/** An endpoint attached to the given paths, with its IP as attribute and as fvIp children. */
	static String endpoint(String mac, String ip, String[] fvIps, String... paths) {
		// Each fvIp child comes before the path children. Every child starts with a comma, and
		// substring(1) drops the first one, so with no fvIps and no paths substring(1) throws
		// StringIndexOutOfBoundsException.
		StringBuilder children = new StringBuilder();
		for (String addr : fvIps) {
			children.append(",{'fvIp':{'attributes':{'addr':'").append(addr).append("'}}}");
		}
		for (String path : paths) {
			children.append(",{'fvRsCEpToPathEp':{'attributes':{'tDn':'topology/pod-1/").append(path).append("'}}}");
		}
		return "{'fvCEp':{'attributes':{'mac':'" + mac + "','ip':'" + ip + "'},'children':[" + children.substring(1) + "]}}";
	}

	static HashMap<String, ACISwitchPortParser> parse(String l1, String ethpm, String cep) {
		ACISwitchPortParser parser = new ACISwitchPortParser();
		// The l1PhysIf reply goes first, because the other two are merged into its result.
		return parser.parseMACIPFromResonse(parser.parseResonse(parser.parseResonse(l1), ethpm), cep);
	}

	@Test
	void portWithoutOperationalDataKeepsItsConfiguration() {
		HashMap<String, ACISwitchPortParser> ports = parse(reply(l1(1, "up", "inherit"), l1(2, "down", "25G")),
				reply(ethpm(1, "up", "10G"), ethpm(9, "up", "1G")), reply());
		// Only l1PhysIf ports become keys; the ethpm entry for port 9 adds no port.
		assertEquals(List.of(PORT + "1]", PORT + "2]"), List.copyOf(ports.keySet()));
		ACISwitchPortParser merged = ports.get(PORT + "1]");
		assertEquals("up", merged.getOperStatus());
		// The ethpm speed 10G becomes 10000000000 and replaces "inherit". Port 2, with no ethpm
		// entry, keeps its l1 speed 25G as 25000000000.
		assertEquals(10000000000L, merged.getSpeed());
		ACISwitchPortParser bare = ports.get(PORT + "2]");
		assertEquals("down", bare.getAdminStatus());
		assertNull(bare.getOperStatus());
		assertEquals(25000000000L, bare.getSpeed());
	}

	@Test
	void endpointsOnOtherSwitchesOrPortChannelsAreLeftOut() {
		// One endpoint is on node 102's path and the other on a vPC protpaths entry, so neither is
		// counted for port 1.
		HashMap<String, ACISwitchPortParser> ports = parse(reply(l1(1, "up", "10G")), reply(),
				reply(endpoint("00:50:56:00:00:02", "10.6.0.2", new String[0], "paths-102/pathep-[eth1/1]"),
						endpoint("00:50:56:00:00:03", "10.6.0.3", new String[0], "protpaths-101-102/pathep-[vpc-1]")));
		// The port with no endpoints gives an empty list, not null.
		assertEquals(List.of(), List.copyOf(ports.get(PORT + "1]").getMacAddresses()));
	}

	@Test
	void portWithSeveralMACsListsEachWithItsAddresses() {
		HashMap<String, ACISwitchPortParser> ports = parse(reply(l1(1, "up", "10G")), reply(),
				reply(endpoint("00:50:56:aa:00:01", "10.6.0.1", new String[] { "10.6.0.1" }, "paths-101/pathep-[eth1/1]"),
						endpoint("00:50:56:AA:00:02", "0.0.0.0", new String[] { "10.6.0.2", "fd00::2" }, "paths-101/pathep-[eth1/1]"),
						endpoint("00:50:56:AA:00:01", "", new String[0], "paths-101/pathep-[eth1/1]")));
		ACISwitchPortParser port = ports.get(PORT + "1]");
		assertEquals(List.of("00:50:56:AA:00:01", "00:50:56:AA:00:02"), List.copyOf(port.getMacAddresses()));
		assertEquals(List.of("10.6.0.1", "10.6.0.2", "fd00::2"), List.copyOf(port.getIpAddresses()));
	}
}
