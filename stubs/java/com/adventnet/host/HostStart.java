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
