/*
 * Tests the Nmap upkeep that OpUtilsPostProcessor.upgradeNmap runs, each time against a fresh
 * temporary directory given as server.dir. Each test lays out files under that directory, runs the
 * upkeep, then checks the result on disk. The tests cover four outcomes: old Nmap folders removed,
 * four oputils keys stripped from conf/externalKeys.properties, the nmap binary made executable
 * (owner only when conf/LinuxPermission.properties exists), and Windows copies kept when there is
 * no Nmap folder.
 */
package com.adventnet.netutils.fw.nmap.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netutils.fw.OpUtilsPostProcessor;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Nmap upkeep as the post-upgrade step runs it, on a temporary server.dir.
 */
class NmapUpgradeUtilTest {

	/**
	 * JUnit gives each test its own empty home and deletes it afterwards.
	 */
	@TempDir
	Path home;

	/** Runs upgradeNmap with server.dir at the temporary home (the Nmap helper reads it when made). */
	private void upgradeNmap() throws Exception {
		// The earlier value is put back in the finally block.
		String serverDir = System.getProperty("server.dir");
		Field instance = NmapUpgradeUtil.class.getDeclaredField("nmapUpgradeUtil");
		instance.setAccessible(true);
		System.setProperty("server.dir", home.toString());
		// The field is static, since set(null, ...) only works on a static field, so clearing it
		// makes the next getInstance build a helper that reads the temporary server.dir.
		instance.set(null, null);
		try {
			OpUtilsPostProcessor.getInstance().upgradeNmap();
		} finally {
			System.setProperty("server.dir", serverDir);
			// Cleared again so nothing keeps a helper tied to the home that JUnit deletes.
			instance.set(null, null);
		}
	}

	/**
	 * Creates any missing parents and writes one byte, so file("Nmap-old/sub/file") also creates
	 * Nmap-old and Nmap-old/sub.
	 */
	private Path file(String name) throws Exception {
		Path file = home.resolve(name);
		Files.createDirectories(file.getParent());
		Files.write(file, new byte[] {1});
		return file;
	}

	private Path nmap() throws Exception {
		Path nmap = file("Nmap/nmap");
		// Starting with no execute bit means any execute bit seen later comes from the upkeep;
		// this needs a POSIX file system, or setPosixFilePermissions throws
		// UnsupportedOperationException.
		Files.setPosixFilePermissions(nmap, PosixFilePermissions.fromString("rw-r--r--"));
		return nmap;
	}

	@Test
	void oldFoldersAndKeysRemovedAndNmapMadeExecutable() throws Exception {
		Path nmap = nmap();
		// Each folder gets a nested file, so removal has to handle folders that are not empty.
		String[] old = {"NmapWindows", "Nmap_Windows", "Nmap-old", "Nmap-old-7", "nmap_11600", "Nmap_linux32"};
		for (String dir : old) {
			file(dir + "/sub/file");
		}
		// Four oputils keys are expected to go, and oputils.keep must survive.
		Files.write(file("conf/externalKeys.properties"),
				"oputils.nmapLin64=a\noputils.nmapWin64=b\noputils.npcap=c\noputils.vcredist=d\noputils.keep=e\n".getBytes());

		upgradeNmap();

		Set<PosixFilePermission> perms = Files.getPosixFilePermissions(nmap);
		// Only owner and others execute are required here; group execute is not checked.
		assertTrue(perms.containsAll(Set.of(PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OTHERS_EXECUTE)), perms.toString());
		for (String dir : old) {
			assertFalse(Files.exists(home.resolve(dir)), dir);
		}
		Properties keys = new Properties();
		try (InputStream in = new FileInputStream(home.resolve("conf/externalKeys.properties").toFile())) {
			keys.load(in);
		}
		// The reloaded file must hold exactly the one kept key.
		assertEquals(Set.of("oputils.keep"), keys.stringPropertyNames());
	}

	@Test
	void onlyTheOwnerGetsExecuteUnderLinuxPermissions() throws Exception {
		Path nmap = nmap();
		// The file only has to exist; its single byte has no meaning.
		file("conf/LinuxPermission.properties");

		upgradeNmap();

		// The exact string shows that only owner execute is added to rw-r--r--.
		assertEquals("rwxr--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(nmap)));
	}

	@Test
	void windowsCopiesStayWithoutAnNmapFolder() throws Exception {
		// No Nmap folder is created in this test.
		file("NmapWindows/nmap.exe");
		file("Nmap-old/nmap");

		upgradeNmap();

		assertTrue(Files.exists(home.resolve("NmapWindows/nmap.exe")));
		// Old folders are still removed when there is no Nmap folder.
		assertFalse(Files.exists(home.resolve("Nmap-old")));
	}
}
