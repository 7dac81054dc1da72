package com.adventnet.netutils.fw.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reachability helpers.
 */
public class Ping {

	private static Logger logger = Logger.getLogger(Ping.class.getName());

	/** The kernel's ARP table, read on every OS but Windows. */
	static String arpTable = "/proc/net/arp";

	/**
	 * The machine's ARP table as IP to MAC: /proc/net/arp, or the output of "arp -a" on Windows.
	 * Incomplete entries (no MAC yet) are left out; an unreadable table gives an empty one.
	 */
	public static Hashtable getArpAddrs() {
		Hashtable arpAddrs = new Hashtable();
		BufferedReader reader = null;
		try {
			if (System.getProperty("os.name", "").startsWith("Win")) {
				Process process = new ProcessBuilder("arp", "-a").redirectErrorStream(true).start();
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			} else {
				reader = new BufferedReader(new FileReader(arpTable));
			}
			String line;
			while ((line = reader.readLine()) != null) {
				// Linux: "IP HWtype Flags MAC Mask Device"; Windows: "IP MAC Type".
				String[] tokens = line.trim().split("\\s+");
				if (!tokens[0].matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
					continue;
				}
				for (int i = 1; i < tokens.length; i++) {
					if (tokens[i].matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}")) {
						if (!tokens[i].matches("[0:-]+")) {
							arpAddrs.put(tokens[0], tokens[i]);
						}
						break;
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Ping : getArpAddrs() : cannot read the ARP table", e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
		return arpAddrs;
	}
}
