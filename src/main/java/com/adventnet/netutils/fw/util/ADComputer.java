package com.adventnet.netutils.fw.util;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;

/**
 * Active Directory checks made from this machine.
 */
public class ADComputer {

	private static final Logger logger = Logger.getLogger(ADComputer.class.getName());

	/**
	 * Binds to the domain controller over LDAP (simple bind, "ldap://" + controller, so a
	 * controller may be given as host:port) with the given user and password, then closes.
	 * The map's KEY is SUCCESS when the bind is accepted; an error key with no ARGS when the
	 * controller refuses the credentials; an error key with ARGS (the controller) when the
	 * controller cannot be reached or answers with another error.
	 */
	public HashMap<String, String> validateDomainCredentials(String hostName, String domainControllerName, String userName, String password) {
		HashMap<String, String> result = new HashMap<>();
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, "ldap://" + domainControllerName);
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, "" + userName);
		env.put(Context.SECURITY_CREDENTIALS, "" + password);
		env.put("com.sun.jndi.ldap.connect.timeout", "5000");
		env.put("com.sun.jndi.ldap.read.timeout", "10000");
		try {
			new InitialDirContext(env).close();
			result.put("KEY", "SUCCESS");
		} catch (AuthenticationException ex) {
			logger.log(Level.INFO, "Domain controller {0} refused the credentials of {1} (server {2})", new Object[]{domainControllerName, userName, hostName});
			result.put("KEY", "opu.ad.INVALID_CREDENTIALS");
		} catch (NamingException ex) {
			logger.log(Level.INFO, "Domain controller {0} not reachable (server {1}): {2}", new Object[]{domainControllerName, hostName, ex});
			result.put("KEY", "opu.ad.DOMAIN_CONTROLLER_NOT_REACHABLE");
			result.put("ARGS", domainControllerName);
		}
		return result;
	}

	/**
	 * The domain this machine belongs to, under DOMAIN: USERDNSDOMAIN on Windows, otherwise the
	 * domain part of this host's DNS name. Empty when none is known.
	 */
	public Properties getCurrentDomainDetails() {
		Properties props = new Properties();
		String domain = System.getenv("USERDNSDOMAIN");
		if (domain == null) {
			try {
				String name = InetAddress.getLocalHost().getCanonicalHostName();
				if (name.indexOf('.') > 0 && !CommonUtil.validateIP(name)) {
					domain = name.substring(name.indexOf('.') + 1);
				}
			} catch (Exception ex) {
				logger.log(Level.INFO, "Cannot read this host's name: {0}", ex);
			}
		}
		if (domain != null) {
			props.setProperty("DOMAIN", domain);
		}
		return props;
	}
}
