package com.adventnet.netutils.dhcp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks and switches the WinRM service of the Windows hosts the DHCP and DNS tools manage,
 * through PowerShell on this machine. While a host's DDI processing count is above 0 (a script
 * is running against it), a request to disable its WinRM is not carried out, so one operation
 * cannot switch WinRM off under another.
 */
public class OpUtilsWinRMManager {

	private static final Logger logger = Logger.getLogger(OpUtilsWinRMManager.class.getName());

	private static final OpUtilsWinRMManager INSTANCE = new OpUtilsWinRMManager();

	private static final long TIMEOUT_SECONDS = 60;

	/**
	 * Builds $cred from the UNAME and PWD variables the process is given, so the password never
	 * appears on a command line.
	 */
	private static final String CREDENTIAL = "$cred = New-Object System.Management.Automation.PSCredential($env:UNAME, (ConvertTo-SecureString $env:PWD -AsPlainText -Force)); ";

	private final Map<String, Integer> ddiProcessingCount = new HashMap<>();

	private final Map<String, Object> hostLocks = new HashMap<>();

	public static OpUtilsWinRMManager getInstance() {
		return INSTANCE;
	}

	/**
	 * True when the host's WinRM service answers (Test-WSMan with these credentials and settings).
	 */
	public boolean checkWinRMServiceStatus(String deviceName, String userName, String password, String authType, String protocol, String port) {
		String command = CREDENTIAL + "Test-WSMan -ComputerName " + quote(deviceName) + " -Credential $cred -Authentication " + authType + " -Port " + port
				+ ("HTTPS".equalsIgnoreCase(protocol) ? " -UseSSL" : "") + " -ErrorAction Stop | Out-Null";
		synchronized (hostLock(deviceName)) {
			return "0".equals(runPowerShell(userName, password, command).get("exitCode"));
		}
	}

	/**
	 * "EnableWinRM" starts and "DisableWinRM" stops the host's WinRM service over WMI (which does
	 * not need WinRM). The map holds exitCode ("0" on success) and output. A disable while the
	 * host's processing count is above 0 is skipped and answers exitCode "0".
	 */
	public Map<String, String> modifyWinRMService(String deviceName, String userName, String password, String action, String authType, String protocol, String port) {
		synchronized (hostLock(deviceName)) {
			if ("DisableWinRM".equals(action) && getDDIProcessingCount(deviceName) > 0) {
				logger.log(Level.INFO, "WinRM of {0} is left on: an operation is running against it", deviceName);
				Map<String, String> result = new HashMap<>();
				result.put("exitCode", "0");
				result.put("output", "WinRM in use");
				return result;
			}
			String method = "EnableWinRM".equals(action) ? "StartService" : "StopService";
			String command = CREDENTIAL + "$svc = Get-WmiObject -Class Win32_Service -Filter \"Name='WinRM'\" -ComputerName " + quote(deviceName)
					+ " -Credential $cred -ErrorAction Stop; exit $svc." + method + "().ReturnValue";
			return runPowerShell(userName, password, command);
		}
	}

	public synchronized void incrementDDIProcessingCount(String deviceName) {
		ddiProcessingCount.merge(deviceName, 1, Integer::sum);
	}

	public synchronized void decrementDDIProcessingCount(String deviceName) {
		ddiProcessingCount.computeIfPresent(deviceName, (k, v) -> v > 1 ? v - 1 : null);
	}

	private synchronized int getDDIProcessingCount(String deviceName) {
		return ddiProcessingCount.getOrDefault(deviceName, 0);
	}

	private synchronized Object hostLock(String deviceName) {
		return hostLocks.computeIfAbsent(deviceName, k -> new Object());
	}

	private static String quote(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private Map<String, String> runPowerShell(String userName, String password, String command) {
		Map<String, String> result = new HashMap<>();
		Process process = null;
		try {
			ProcessBuilder pb = new ProcessBuilder("powershell.exe", "-NoProfile", "-NonInteractive", "-Command", command);
			pb.redirectErrorStream(true);
			pb.environment().put("UNAME", "" + userName);
			pb.environment().put("PWD", "" + password);
			process = pb.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = process.getInputStream()) {
				in.transferTo(out);
			}
			if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				result.put("exitCode", "-1");
				result.put("output", "timed out");
				return result;
			}
			result.put("exitCode", String.valueOf(process.exitValue()));
			result.put("output", out.toString(StandardCharsets.UTF_8).trim());
		} catch (Exception ex) {
			logger.log(Level.WARNING, "PowerShell could not be run: {0}", ex);
			result.put("exitCode", "-1");
			result.put("output", String.valueOf(ex));
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		if (!"0".equals(result.get("exitCode"))) {
			logger.log(Level.INFO, "WinRM command ended with {0}: {1}", new Object[]{result.get("exitCode"), result.get("output")});
		}
		return result;
	}
}
