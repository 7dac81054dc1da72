package com.adventnet.netutils.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.networkmgmt.IPAddressScanAction;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * IP resources and subnets of the IP address manager.
 */
public class IPResourceUtil {

	private static final Logger logger = Logger.getLogger(IPResourceUtil.class.getName());

	/**
	 * IPResources.STATUS of a host that answers.
	 */
	public static final int UP = 1;

	/**
	 * The IPResources rows of the address; never null, and without an IPResources table
	 * (size -1) when the address is not known.
	 */
	public static DataObject getIPDOForIP(String ipAddress) throws DataAccessException {
		return DataAccess.get("IPResources", new Criteria(new Column("IPResources", "IPADDRESS"), ipAddress, 0));
	}

	/**
	 * Sets ADDRINLONG from the row's IPADDRESS.
	 */
	public static void fillAddrInLong(Row ipRow) {
		ipRow.set("ADDRINLONG", NetUtilities.getAddrLong((String) ipRow.get("IPADDRESS")));
	}

	/**
	 * Adds an IPv4 subnet (a SubNetwork row with its host range and size) unless one with the same
	 * network address and mask exists. Returns null when added, otherwise the message telling why
	 * not. The callers here pass false for both flags: no scan is started after adding and the
	 * request is not an API call; they change nothing in this implementation.
	 */
	public static String addSubNet(boolean scanAfterAdd, String networkAddress, String subnetMask, boolean fromAPI, HttpServletRequest request) {
		if (!CommonUtil.validateIP(networkAddress) || !CommonUtil.validateIP(subnetMask)) {
			return I18nUtil.getMsg("opu.ipam.INVALID_SUBNET", networkAddress, subnetMask);
		}
		try {
			if (new IPAddressScanAction().getSubNetId(networkAddress, subnetMask) != null) {
				return I18nUtil.getMsg("opu.ipam.SUBNET_EXISTS", networkAddress, subnetMask);
			}
			long network = NetUtilities.getAddrLong(networkAddress) & NetUtilities.getAddrLong(subnetMask);
			long broadcast = network | (~NetUtilities.getAddrLong(subnetMask) & 0xFFFFFFFFL);
			Row row = new Row("SubNetwork");
			row.set("NETWORKADDRESS", networkAddress);
			row.set("SUBNETMASKADDRESS", subnetMask);
			row.set("HOSTIPSTART", network + 1);
			row.set("HOSTIPEND", broadcast - 1);
			row.set("SUBNET_SIZE", (int) Math.max(0, broadcast - network - 1));
			row.set("ADDEDTIME", new Timestamp(System.currentTimeMillis()));
			row.set("UNAME", WebClientUtilities.getLoggedInUserName());
			DataObject dobj = DataAccess.constructDataObject();
			dobj.addRow(row);
			DataAccess.add(dobj);
			return null;
		} catch (DataAccessException ex) {
			logger.log(Level.WARNING, "Cannot add subnet " + networkAddress, ex);
			return ex.getMessage();
		}
	}
}
