/*
 * Takes the operation from the request path, calls the matching DNSImplementations method with the
 * signed-in user name set for the call's duration, and then builds the JSON reply and status from
 * the returned error and the request's errorMessage attribute.
 */
package com.adventnet.netutils.dns;

import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.util.WebClientUtilities;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The DNS server management requests: the last path segment names the operation, the request
 * parameters are the ones DNSImplementations and MicrosoftDNSImplementation read. The answer is
 * JSON: the operation's returned error under "error", the "errorMessage" request attribute under
 * "errorMessage", and for getDNSZoneAdvancedConfig the returned object itself. The status is 400
 * when either error is set, 404 for an unknown operation, else 200.
 */
public class DNSServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger(DNSServlet.class.getName());

	private final DNSImplementations dnsImplementations = new DNSImplementations();

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "" : request.getPathInfo();
		// "/dns/addDNSZone" gives "addDNSZone"; a null path, or one ending in "/", gives "", which
		// falls to the default branch and returns 404.
		String operation = path.substring(path.lastIndexOf('/') + 1);
		logger.log(Level.INFO, "DNS request {0}", operation);
		JSONObject reply = new JSONObject();
		String error = null;
		int status = HttpServletResponse.SC_OK;
		// The user name is set before any operation runs and cleared in the finally block, even
		// when an operation throws.
		WebClientUtilities.setLoggedInUserName(request.getRemoteUser());
		try {
			switch (operation) {
				case "addDNSServer":
				// Both operations run addDNSServer, which gets the operation name to tell them
				// apart.
				case "associateCredential":
					error = dnsImplementations.addDNSServer(request, operation);
					break;
				case "scanDNSServers":
					String[] addresses = IPAMAPIUtil.getParamValues(request, "DNSServerAddress");
					// getParamValues returns null when the parameter is absent and an empty array
					// when every value is blank, as in "DNSServerAddress=,".
					if (addresses == null || addresses.length == 0) {
						error = "DNSServerAddress required";
					} else {
						dnsImplementations.scanDNSServers(addresses);
					}
					break;
				case "deleteDNSServer":
					// deleteDNSServer returns nothing, so only the errorMessage attribute can
					// report its failure.
					dnsImplementations.deleteDNSServer(request);
					break;
				case "addDNSZone":
					error = dnsImplementations.addDNSZone(request);
					break;
				case "deleteDNSZone":
					error = dnsImplementations.deleteDNSZone(request);
					break;
				case "addDNSRecord":
					error = dnsImplementations.addDNSRecord(request);
					break;
				case "getDNSZoneAdvancedConfig":
					JSONObject config = dnsImplementations.getDNSZoneAdvancedConfig(request);
					// A null config keeps the empty reply, so the answer is "{}".
					reply = config != null ? config : reply;
					break;
				case "updateDNSZoneAdvancedConfig":
					error = dnsImplementations.updateDNSZoneAdvancedConfig(request);
					break;
				default:
					status = HttpServletResponse.SC_NOT_FOUND;
					error = "Unknown operation: " + operation;
			}
		} finally {
			WebClientUtilities.setLoggedInUserName(null);
		}
		Object errorMessage = request.getAttribute("errorMessage");
		if (error != null) {
			reply.put("error", error);
		}
		if (errorMessage != null) {
			reply.put("errorMessage", String.valueOf(errorMessage));
		}
		// Only a 200 becomes 400, so an unknown operation keeps its 404 even though error is set.
		if (status == HttpServletResponse.SC_OK && (error != null || errorMessage != null)) {
			status = HttpServletResponse.SC_BAD_REQUEST;
		}
		response.setStatus(status);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(reply.toString());
	}
}
