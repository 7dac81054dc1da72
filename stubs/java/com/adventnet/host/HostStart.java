// Stand-in for the host server's start: it opens the store, then either runs the module's
// post-upgrade steps (argument "postprocess") or serves the module's web handlers in embedded
// Jetty on the port given by the http.port setting.
package com.adventnet.host;

import com.adventnet.netutils.dns.DNSServlet;
import com.adventnet.persistence.DataAccess;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class HostStart {

	public static void main(String[] args) throws Exception {
		DataAccess.get("StaticProperty", null);
		if (args.length > 0 && args[0].equals("postprocess")) {
			postprocess();
		} else {
			serve();
		}
	}

	static void postprocess() {
		com.adventnet.netutils.fw.OpUtilsPostProcessor steps = com.adventnet.netutils.fw.OpUtilsPostProcessor.getInstance();
		steps.addNetworkingToolsTasks();
		steps.updateSPMPublishColumnName();
		steps.updateLicenseCheckProperty();
		steps.installOpUtilsTrayIcon();
		steps.handleMessageFramwork();
		steps.setIPAMAddonLicenseFalseInOPM();
		steps.deleteDuplicateMibs();
		steps.enableIPAMModule();
		steps.updateTaskID();
		steps.updateCredentialIDforExistingSubnets();
		steps.upgradeNmap();
		steps.deleteExistingOwnerTableEntries();
		steps.updateExistingADDomainStatusEntries();
		steps.addMissingSubnetsInTree();
		steps.addMissingSwitchInTree();
		steps.roleBasedWriteAccessUpdate();
		steps.updateAccessForAd();
		steps.addOldIPHistoryDataToModifiedTable();
		steps.deleteCiscoMerakiControllerFromRouterTable();
		steps.removeUnusedExternalKeysAndFiles();
		// Also brings the DHCP servers' WinRM settings up to date (addMissingWinrmDetailsForExistingDHCP).
		steps.removeUnusedScriptFiles();
		steps.updateDNSServerTreeEntries();
		steps.updateStopSwitchARPExistingCus();
		// migrateNetIdToResID runs the migration on a thread it starts. Called from a thread group
		// of ours, that thread is joined at the end, so it finishes before the host ends.
		ThreadGroup migration = new ThreadGroup("postprocess");
		Thread step = new Thread(migration, steps::migrateNetIdToResID);
		try {
			step.start();
			step.join();
			steps.updateRouterCLIPortNumber();
			steps.deleteEmptySupernetTreeGroups();
			steps.removeOldDHCPScriptKey();
			Thread[] started = new Thread[migration.activeCount() + 1];
			for (int i = migration.enumerate(started) - 1; i >= 0; i--) {
				started[i].join();
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	static void serve() throws Exception {
		Server server = new Server(Integer.getInteger("http.port", 8080));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(DNSServlet.class, "/dns/*");
		server.setHandler(context);
		server.start();
		server.join();
	}
}
