/*
 * Tests the MACToIP cache, which merges a saved cache file with an ARP table file, answers lookups
 * by IP or by MAC in several notations, writes itself back, and tells registered listeners about
 * new and changed MACs. Both sources are prepared before the first getInstance call, because the
 * first assertions check what the instance holds right after it is obtained. Then addToCache calls
 * are made around a listener's registration, and readCacheFile reloads the data to show the adds
 * were written.
 */
package com.adventnet.netutils.fw.util;

import static org.junit.jupiter.api.Assertions.*;

import com.adventnet.netutils.fw.MACIPListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MACToIPTest {

	@Test
	void cacheMergesFileAndArpTableAndTellsListenersOfNewAndChangedMACs(@TempDir Path tmp) throws Exception {
		Path arp = tmp.resolve("arp");
		Files.writeString(arp, "IP address       HW type     Flags       HW address            Mask     Device\n"
				+ "127.0.0.2        0x1         0x2         aa:bb:cc:00:00:02     *        lo\n"
				+ "127.0.0.3        0x1         0x2         aa:bb:cc:00:00:03     *        lo\n"
				+ "127.0.0.4        0x1         0x0         00:00:00:00:00:00     *        lo\n");
		// Ping.arpTable is a static path, pointed here at the temporary file.
		Ping.arpTable = arp.toString();
		// The file as an earlier instance left it.
		File cacheFile = new File(WebClientUtilities.getCacheDir(), "MACToIP.data");
		// Two header lines, then one entry per line in the form $IP##MAC##name##date.
		Files.writeString(cacheFile.toPath(), "PLEASE DONT EDIT THE FILE. IT WILL RESULT IN PARSE ERROR OR INVALID BEHAVIOR.\n"
				+ "Last Updated on: 2024-01-02,03:04:05\n"
				+ "$127.0.0.1##AA:BB:CC:00:00:01##localhost##2024-01-02,03:04:05\n"
				+ "$127.0.0.2##AA:BB:CC:00:00:99##oldname##2024-01-02,03:04:05\n");

		MACToIP cache = MACToIP.getInstance();

		assertEquals("AA:BB:CC:00:00:01", cache.getMAC("127.0.0.1"));
		assertEquals("localhost", cache.getDNSName("127.0.0.1"));
		assertEquals("2024-01-02,03:04:05", cache.getResolvedDate("127.0.0.1"));
		// The ARP table wins over the file, with a fresh date; an unresolved name is kept blank.
		assertEquals("AA:BB:CC:00:00:02", cache.getMAC("127.0.0.2"));
		// The blank name is two spaces, stored the same way in the file, as the check on the file
		// below shows.
		assertEquals("  ", cache.getDNSName("127.0.0.2"));
		assertNotEquals("2024-01-02,03:04:05", cache.getResolvedDate("127.0.0.2"));
		assertEquals("AA:BB:CC:00:00:03", cache.getMAC("127.0.0.3"));
		assertNull(cache.getMAC("127.0.0.4"), "an incomplete ARP entry has no MAC");
		// Dash-separated lower case and dotted four-hex-digit groups both match the upper-case
		// colon form stored.
		assertEquals("127.0.0.3", cache.getIP("aa-bb-cc-00-00-03"));
		assertEquals("127.0.0.1", cache.getIP("aabb.cc00.0001"));
		assertNull(cache.getIP("aa:bb:cc:00:00:99"));
		assertTrue(Files.readString(cacheFile.toPath()).contains("$127.0.0.3##AA:BB:CC:00:00:03##  ##"));

		List<String> told = new ArrayList<>();
		// The key "test" is the one later passed to deRegisterForNotification.
		cache.registerForNotification("test", new MACIPListener() {
			public void addMACIPData(String mac, String ip) {
				told.add("add " + mac + " " + ip);
			}

			public void updateMACIPData(String mac, String ip) {
				told.add("update " + mac + " " + ip);
			}
		});
		cache.addToCache("aabbcc000005", "127.0.0.5", "host5");
		cache.addToCache("aa:bb:cc:00:00:06", "127.0.0.2", null);
		cache.addToCache("AA-BB-CC-00-00-06", "127.0.0.2", "same-mac");
		cache.deRegisterForNotification("test");
		cache.addToCache("aa:bb:cc:00:00:07", "127.0.0.7", "host7");
		assertEquals(List.of("add AA:BB:CC:00:00:05 127.0.0.5", "update AA:BB:CC:00:00:06 127.0.0.2"), told);

		// Read back from the file the last add wrote.
		cache.readCacheFile();
		// Values that survive the reload show that each addToCache also wrote the file.
		assertEquals("AA:BB:CC:00:00:05", cache.getMAC("127.0.0.5"));
		assertEquals("host5", cache.getDNSName("127.0.0.5"));
		assertEquals("AA:BB:CC:00:00:06", cache.getMAC("127.0.0.2"));
		// The name set by the call that raised no notification was still stored.
		assertEquals("same-mac", cache.getDNSName("127.0.0.2"));
		assertEquals("127.0.0.7", cache.getIP("AABBCC000007"));
		assertEquals("localhost", cache.getDNSName("127.0.0.1"));
		// The stored date is 19 characters, as long as yyyy-MM-dd,HH:mm:ss.
		assertEquals(cache.getResolvedDate("127.0.0.7").length(), "yyyy-MM-dd,HH:mm:ss".length());
	}
}
