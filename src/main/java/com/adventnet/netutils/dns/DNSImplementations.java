/*
 * Manages DNS servers for the IP address manager: it registers a server, scans servers, deletes
 * servers and zones, and passes zone, record and advanced-config requests to a
 * DNSServerImplementation that DnsServerFactory picks by server type. Most request methods find
 * the DNSServers row by DNSServerAddress, read its DNSServerType_Int, delegate to the
 * implementation, and return its error text or null. Scan progress lives in the ScanStatus column.
 * updateStatus writes that column and pushes a page-refresh notice to connected sessions.
 * scanDNSServers marks servers as queued, then a background thread calls scanDNSServer for each
 * address in turn.
 */
package com.adventnet.netutils.dns;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.InputValidator;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OthersPropertyUtil;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.ipam.IPAMTreeAction;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.server.pns.PNSProvider;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DNSImplementations {

  /**
   * Values stored in DNSServers.ScanStatus. updateStatus writes them, and deleteDNSServer skips
   * any row that still holds DNS_SCAN_IN_PROGRESS.
   */
  public static final int DNS_SCAN_IN_PROGRESS = 1;
  public static final int DNS_SCAN_FINISHED = 2;

  public static final int DNS_SCAN_FAILED = 3;

  /**
   * Written by scanDNSServers for every requested address before the background thread begins
   * scanning them.
   */
  public static final int DNS_SCAN_WAITING_IN_QUEUE = 4;

  public static final int DNS_ASSOCIATE_CREDENTIAL = 5;

  public static final int DNS_ZONE_PRIMARY_INT = 1;
  public static final int DNS_ZONE_SECONDARY_INT = 2;
  public static final int DNS_ZONE_STUB_INT = 3;

  public static final String DNS_ZONE_PRIMARY = "primary";
  public static final String DNS_ZONE_SECONDARY = "secondary";
  public static final String DNS_ZONE_STUB = "stub";

  /**
   * One static logger shared by all instances, including the inner scanner thread.
   */
  public static Logger logger = Logger.getLogger(DNSImplementations.class.getName());

  /**
   * Returns null on success, and the exception's text when one is caught. A failure from
   * scanAndAddDNSServer is returned, and also recorded with its text as DNS_SCAN_FAILED on the
   * server row when one exists.
   */
  public String addDNSServer(HttpServletRequest request, String requestType) {

    // Stays null unless the server implementation reports an error or an exception is caught, so
    // null means the server was added.
    String errorString = null;
    String dnsServerIP = request.getParameter("dnsServerAddress");
    String dnsServerType = request.getParameter("dnsServerType");

    DNSUtils dnsUtils = new DNSUtils();
    try {
      logger.log(Level.INFO, "addDNSServer() method called in DNSImplementations.java  {0}", dnsServerIP);

      // A missing address returns the not-resolved message before any lookup or database access.
      if (IPAMAPIUtil.isNull(dnsServerIP)) {
        return I18nUtil.getMsg("opu.ipam.DNS_SERVER_IP_NOT_RESOLVED");
      }

      dnsServerIP = dnsServerIP.trim();
      // Input that is not a valid IP is treated as a host name and resolved. If resolution gives
      // nothing or an invalid IP, the same not-resolved message is returned.
      if (!CommonUtil.validateIP(dnsServerIP)) {
        dnsServerIP = NetUtilities.getIP(dnsServerIP);
        if (IPAMAPIUtil.isNull(dnsServerIP) || !CommonUtil.validateIP(dnsServerIP)) {
          return I18nUtil.getMsg("opu.ipam.DNS_SERVER_IP_NOT_RESOLVED");
        }
      }

      DataObject dataObj = null;

      // The type is checked only after the address resolves, so an unresolvable address is
      // reported ahead of a missing type.
      if (!IPAMAPIUtil.isNotNull(dnsServerType)) {
        return "Server Type required";
      }

      Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerIP, 0);

      dataObj = DataAccess.get("DNSServers", criteria);
      // Work goes ahead when no row has this address, or when requestType is
      // "associateCredential", which re-runs the add for a server that already exists. Any other
      // request for a known address gets the already-exists message.
      if ((dataObj == null || dataObj.size("DNSServers") <= 0) || requestType.equals("associateCredential")) {

        DataObject newIPresDataObject = DataAccess.constructDataObject();
        String fileName = "dnsServer.xml";  // No I18N
        // Fills newIPresDataObject with IPResources data from a scan of this one address, passing
        // the file name dnsServer.xml.
        dnsUtils.scanIPListAndCreateDO(dnsServerIP, newIPresDataObject, fileName);
        boolean serverDown = false;

        // IPResources STATUS UP counts as up; any other value counts as down.
        if (newIPresDataObject.size("IPResources") > 0) {
          Row ipRow = newIPresDataObject.getRow("IPResources");
          if (ipRow != null) {
            int status = ((Integer) ipRow.get("STATUS")).intValue();
            if (status != IPResourceUtil.UP) {
              //Adding DNS Server though it is not pingable as per nmap
              serverDown = true;
            }
          }
        } else {
          serverDown = true;
        }
        // If the scan shows the server as down or gives no IP row, a native aliveness check
        // decides. Its non-null message aborts the add. On success, the scanned object is replaced
        // by the minimal one from addDNSServerObj, which is marked UP.
        if (serverDown) {
          logger.log(Level.WARNING, "Nmap says DNS Server is down : However we are going to check Native Ping");
          String errorMsg = InputValidator.checkAlivenessNew(dnsServerIP);
          if (errorMsg != null) {
            logger.log(Level.WARNING, "Native Ping is also get fail while trying to add DNS Server :: {0}", errorMsg);
            return errorMsg;
          }
          newIPresDataObject = addDNSServerObj(dnsServerIP);
        }

        Row ipResRow = newIPresDataObject.getRow("IPResources", new Criteria(new Column("IPResources", "IPADDRESS"), dnsServerIP, 0));
        // Rejects the address when its row has no ADDRINLONG, a zero ADDRINLONG, or the same text
        // as the default_route property. If no IPResources row matches, this check passes.
        if (ipResRow != null && (ipResRow.get("ADDRINLONG") == null || ((Long) ipResRow.get("ADDRINLONG")).longValue() == 0 || ((String) ipResRow.get("IPADDRESS")).equalsIgnoreCase(OthersPropertyUtil.getInstance().getOthersProperty("default_route")))) {
          return I18nUtil.getMsg("opu.ipam.DNS_SERVER_IP_NOT_RESOLVED");
        }
        // The IP rows are queued for persistence here, before the server type is parsed and the
        // implementation runs, so they are queued even when a later step fails.
        dnsUtils.addDOToPersistQUE(newIPresDataObject);

        // dnsServerType must parse as an int. A non-numeric value throws here, after the IP rows
        // were already queued, and the method returns the exception's text through the catch.
        DNSServerImplementation dnsServerImplementation = DnsServerFactory.getDnsImplementation(Integer.parseInt(dnsServerType));
        // The implementation scans and stores the server. Its error text is recorded on the row as
        // a failed scan and becomes the return value.
        String error = dnsServerImplementation.scanAndAddDNSServer(dnsServerIP, request, requestType);
        if (error != null) {
          updateStatus(dnsServerIP, DNSImplementations.DNS_SCAN_FAILED, error);
          errorString = error;
        }

      } else {
        // Reached only when a row exists and requestType is not "associateCredential".
        return I18nUtil.getMsg("opu.errorcode.DNS_SERVER_EXIST_ALREADY", dnsServerIP);
      }
    } catch (Exception ex) {
      logger.log(Level.INFO, "Error in DNSImplementations.java ==> {0}", ex);
      // The caller gets the exception's toString text, not a translated message.
      errorString = "" + ex;
    }
    return errorString;
  }

  /**
   * Returns as soon as the thread is created and does not wait for any scan. If the queued-status
   * update throws DataAccessException, no thread is started.
   */
  public void scanDNSServers(String[] dnsServerAddressArr){
     try{
         // Matches every DNSServers row whose address is in the array; one update marks all of
         // them as waiting.
         Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddressArr, 8);
          UpdateQuery query = new UpdateQueryImpl("DNSServers");
          query.setUpdateColumn("ScanStatus", DNSImplementations.DNS_SCAN_WAITING_IN_QUEUE);
          query.setCriteria(criteria);
          DataAccess.update(query);
         // The thread starts itself in its constructor
         new DNSScannerThread(dnsServerAddressArr);
     }catch(DataAccessException ex){
        logger.log(Level.WARNING,"Exception occurred in scanDNSServer(): {0}",ex);
        ex.printStackTrace();
     }
  }

  /**
   * A non-static inner class, so run() calls the enclosing instance's scanDNSServer and
   * updateStatus. Servers are scanned one after another in array order, not in parallel.
   */
  private class DNSScannerThread extends Thread{
      private String[] dnsServerAddressArr;
      public DNSScannerThread(String[] dnsServerAddressArr){
         this.dnsServerAddressArr=dnsServerAddressArr;         
         // start() runs after the field is assigned, so run() always sees the address array.
         this.start();
      }

      public void run(){
          try{
              String errorString = null;
              for (String dnsServerAddress : dnsServerAddressArr) {
                  errorString = scanDNSServer(dnsServerAddress);
                  // A failure on one server is only logged, and the loop moves on to the next
                  // address.
                  if (errorString != null) {
                      logger.log(Level.WARNING, "Error scanning DNS Server {0}: {1}", new Object[]{dnsServerAddress, errorString});
                  } else {
                      logger.log(Level.INFO, "Successfully scanned DNS Server: {0}", dnsServerAddress);
                  }
              }
          }catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in DNSScannerThread: {0}", ex);
            ex.printStackTrace();
        }
      }
  }

  /**
   * Sets DNS_SCAN_IN_PROGRESS before anything else. If an exception is caught after that, the
   * row is marked DNS_SCAN_FAILED and the scan error is returned. An unknown
   * address or a missing or non-positive type leaves errorString null, so the row is marked
   * DNS_SCAN_FINISHED.
   */
  public String scanDNSServer(String dnsServerAddress) {
    String errorString = null;
    try {

      Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddress, 0);
      // IN_PROGRESS is written with null remarks, so updateStatus sets REMARKS to the success
      // message for the length of the scan.
      updateStatus(dnsServerAddress, DNSImplementations.DNS_SCAN_IN_PROGRESS, errorString);

      SelectQuery selectQuery = new SelectQueryImpl(new Table("DNSServers"));
      selectQuery.addSelectColumn(new Column(null, "*"));
      selectQuery.setCriteria(criteria);
      DataObject dataObj = DataAccess.get(selectQuery);
      // Only the first matching row is used; when no row matches, errorString stays null.
      Row dnsServerRow = dataObj.getFirstRow("DNSServers");
      if (dnsServerRow != null) {
        Integer dnsServerType = (Integer) dnsServerRow.get("DNSServerType_Int");

        if (dnsServerType != null && dnsServerType.intValue() > 0) {
          DNSServerImplementation dnsServerImplementation = DnsServerFactory.getDnsImplementation(dnsServerType);
          errorString = dnsServerImplementation.scanDNSServer(dnsServerRow);
        }
      }

      // Non-empty error text marks the row failed; otherwise it is marked finished and
      // LastScanTime is stamped.
      if (IPAMAPIUtil.isNotNull(errorString)) {
        updateStatus(dnsServerAddress, DNSImplementations.DNS_SCAN_FAILED, errorString);
      } else {
        updateStatus(dnsServerAddress, DNSImplementations.DNS_SCAN_FINISHED, errorString);
      }

    } catch (Exception ex) {
      logger.log(Level.INFO, "Error in DNSImplementations.java ==> {0}", ex);
      // The caller gets the generic translated message, not the exception's text.
      errorString = I18nUtil.getMsg("errorcode.UNABLE_TO_SCAN_DNS_SERVER");
      updateStatus(dnsServerAddress, DNSImplementations.DNS_SCAN_FAILED, errorString);
    }

    return errorString;
  }

  /**
   * Builds a new OpUtilsResources row and a linked IPResources row marked UP, for a server that
   * nmap reports down but native ping reaches. The rows are only built here; addDNSServer queues
   * them for persistence.
   */
  private DataObject addDNSServerObj(String dnsServerIP) throws Exception {

    DataObject dobj = DataAccess.constructDataObject();
    Row resRow = new Row("OpUtilsResources");
    Row ipRow = new Row("IPResources");
    // Copies the resource row's RESOURCEID into the IP row so the two rows refer to the same
    // resource.
    ipRow.set("RESOURCEID", resRow.get("RESOURCEID"));
    ipRow.set("IPADDRESS", dnsServerIP);
    ipRow.set("STATUS", Integer.valueOf(IPResourceUtil.UP));

    // Sets ADDRINLONG from IPADDRESS; addDNSServer rejects the address if this comes out null or
    // zero.
    IPResourceUtil.fillAddrInLong(ipRow);

    Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
    ipRow.set("LASTUPDATETIME", timeStamp);

    // DNSNAME is set only when reverse lookup returns a name; otherwise the column is left unset.
    String dnsName = NetUtilities.getDNSName(dnsServerIP);
    if (dnsName != null) {

      ipRow.set("DNSNAME", dnsName);

      logger.log(Level.WARNING, "{0} >>>>>>> DNS Name of DNS Server  {1}", new Object[]{dnsServerIP, dnsName});
    }

    dobj.addRow(resRow);
    dobj.addRow(ipRow);

    return dobj;
  }

  public void deleteDNSServer(HttpServletRequest request) {
    try {
      String[] dnsServerAddress = IPAMAPIUtil.getParamValues(request, "DNSServerAddress");
      logger.log(Level.WARNING, "deleteDNSServer() method called in DNSImplementations.java || ServerAddress :: {0}", dnsServerAddress != null && dnsServerAddress.length > 0 ? (Object) Arrays.asList(dnsServerAddress) : (Object) dnsServerAddress);

      // A null or empty parameter array makes the method do nothing, and no error message is set.
      if (dnsServerAddress != null && dnsServerAddress.length > 0) {

        Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddress, 8);
        DataObject dataObj = DataAccess.get("DNSServers", criteria);
        List<String> deletableServerAddresses = new ArrayList<>();

        // Collects only the found servers whose scan is not in progress. Addresses with no row are
        // never added to the list.
        Iterator<Row> rows = dataObj.getRows("DNSServers");
        while (rows.hasNext()) {
          Row row = rows.next();
          // ScanStatus is unboxed directly. A null value throws, and the catch stores the
          // exception as errorMessage before anything is deleted.
          int scanStatus = (Integer) row.get("ScanStatus");
          if (scanStatus != DNSImplementations.DNS_SCAN_IN_PROGRESS) {
            deletableServerAddresses.add((String) row.get("DNSServerAddress"));
          }
        }

        if (!deletableServerAddresses.isEmpty()) {  // Only proceed if there are deletable servers

          // The parent group id is turned into a string so it can be compared with
          // TreeRelation.PID.
          String groupId = IPAMTreeAction.getGroupIdIfExist("opu.ipam.DNS_SERVERS") + "";
          DeleteQuery deleteQuery = new DeleteQueryImpl("TreeGroups");
          // Joins TreeGroups to TreeRelation on GID. It deletes only tree groups named after a
          // deletable address whose parent is the DNS servers group, so groups with the same name
          // elsewhere stay.
          deleteQuery.addJoin(new Join("TreeGroups", "TreeRelation", new String[]{"GID"}, new String[]{"GID"}, 2));

          Criteria treeGroupCriteria = new Criteria(new Column("TreeGroups", "GROUPNAME"), deletableServerAddresses.toArray(), 8);
          Criteria treeRelationCriteria = new Criteria(new Column("TreeRelation", "PID"), groupId, 0);
          deleteQuery.setCriteria(treeGroupCriteria.and(treeRelationCriteria));
          DataAccess.delete(deleteQuery);

          Criteria deleteCriteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), deletableServerAddresses.toArray(), 8);
          // Server rows are deleted after their tree groups, and only for addresses that passed
          // the scan-status check.
          DataAccess.delete(deleteCriteria);

          Audit audit = new Audit();

          // Uses the session's userName and falls back to the logged-in user from
          // WebClientUtilities when the session has none.
          String userName = (String) request.getSession().getAttribute("userName");
          if (userName == null) {
            userName = WebClientUtilities.getLoggedInUserName();
          }

          audit.addAuditData("IP_ADDRESS_MANAGER", 3, "opu.common.SETTINGS", "DNS Server - " + deletableServerAddresses + " deleted ", "opu.audit.DNS_SERVER_DELETED", deletableServerAddresses.toString(), userName);
        }

        // Report the servers that were not deleted
        List<String> skippedAddresses = new ArrayList<>(Arrays.asList(dnsServerAddress));
        // Example: request [a, b, c], where b is being scanned and c has no row, gives deletable
        // [a] and skipped [b, c]. removeAll drops every copy of a deleted address, so repeated
        // entries are not reported.
        skippedAddresses.removeAll(deletableServerAddresses);
        if (!skippedAddresses.isEmpty()) {
          request.setAttribute("errorMessage", "Cannot delete the following DNS server addresses: " + String.join(", ", skippedAddresses));
        }
      }
    } catch (Exception ex) {
      // The exception object itself is stored as errorMessage, replacing any message set earlier.
      request.setAttribute("errorMessage", ex);
      logger.log(Level.WARNING, "Exception occurred while deleting DNS Server  ==>{0} ", ex);
      ex.printStackTrace();
    }
  }

  /**
   * Returns the implementation's error text, or null when the address or server row is missing.
   * The zone row stays in the database unless the server-side deletion reports no error.
   */
  public String deleteDNSZone(HttpServletRequest request) {
    String errorString = null;
    try {
      String dnsServerAddress = request.getParameter("dnsServerAddress");
      String zoneName = request.getParameter("zoneName");

      logger.log(Level.WARNING, "deleteDNSServer() method called in DNSImplementations.java || ServerAddress :: {0}", dnsServerAddress);

      if (dnsServerAddress != null) {
        Criteria dnsServerCriteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddress, 0);

        SelectQuery selectQuery = new SelectQueryImpl(new Table("DNSServers"));
        selectQuery.addSelectColumn(new Column(null, "*"));
        selectQuery.setCriteria(dnsServerCriteria);

        DataObject dataObjDnsServer = DataAccess.get(selectQuery);
        Row dnsServerRow = dataObjDnsServer.getFirstRow("DNSServers");
        if (dnsServerRow != null) {
          // The type is unboxed without a null or range check, unlike the add methods. A null type
          // throws and ends up in the catch.
          int dnsServerType = (Integer) dnsServerRow.get("DNSServerType_Int");
          String dnsServerId = dnsServerRow.get("DNSServerID") + "";
          DNSServerImplementation dnsServerImplementation = DnsServerFactory.getDnsImplementation(dnsServerType);
          errorString = dnsServerImplementation.deleteDNSZone(request, dnsServerRow);
          // Set even when errorString is null, so the attribute always reflects this call's
          // result.
          request.setAttribute("errorMessage", errorString);

          //delete entry from database only if zone deletion is successful in DNS Server
          Criteria criteria = new Criteria(new Column("DNSZones", "DNSServerID"), dnsServerId, 0);
          // The zone is matched by the server's id, turned into a string, together with the
          // zoneName parameter.
          criteria = criteria.and(new Criteria(new Column("DNSZones", "ZONE_NAME"), zoneName, 0));
          DataObject dataObj = DataAccess.get("DNSZones", criteria);

          // Deletes only when the implementation returned no error text and at least one matching
          // zone row exists.
          if (!IPAMAPIUtil.isNotNull(errorString) && dataObj.size("DNSZones") > 0) {
            DataAccess.delete(criteria);
          }
        }
      }
    } catch (Exception ex) {
      request.setAttribute("errorMessage", ex);
      logger.log(Level.WARNING, "Exception occurred while deleting DNS Server  ==>{0} ", ex);
      ex.printStackTrace();
    }
    return errorString;
  }

  /**
   * Returns null when no server row matches, when the type is missing or not positive, or when an
   * exception is caught, so null does not always mean the zone was added.
   */
  public String addDNSZone(HttpServletRequest request) {
    String errorString = null;

    try {
      String dnsServerAddress = request.getParameter("dnsServerAddress");
      Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddress, 0);

      SelectQuery selectQuery = new SelectQueryImpl(new Table("DNSServers"));
      selectQuery.addSelectColumn(new Column(null, "*"));
      selectQuery.setCriteria(criteria);

      DataObject dataObj = DataAccess.get(selectQuery);
      Row dnsServerRow = dataObj.getFirstRow("DNSServers");
      if (dnsServerRow != null) {
        Integer dnsServerType = (Integer) dnsServerRow.get("DNSServerType_Int");

        if (dnsServerType != null && dnsServerType.intValue() > 0) {
          DNSServerImplementation dnsServerImplementation = DnsServerFactory.getDnsImplementation(dnsServerType);
          errorString = dnsServerImplementation.addDNSZone(request, dnsServerRow);
        }
      }
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception in AddZone() method in DNSImplementations.java===>{0}", ex);
      ex.printStackTrace();
    }
    return errorString;
  }

  /**
   * Uses the same lookup and delegation as addDNSZone. Its null return also covers an unknown
   * server, an unusable type, and a caught exception.
   */
  public String addDNSRecord(HttpServletRequest request) {
    String errorString = null;

    try {
      String dnsServerAddress = request.getParameter("dnsServerAddress");
      Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddress, 0);

      SelectQuery selectQuery = new SelectQueryImpl(new Table("DNSServers"));
      selectQuery.addSelectColumn(new Column(null, "*"));
      selectQuery.setCriteria(criteria);

      DataObject dataObj = DataAccess.get(selectQuery);
      Row dnsServerRow = dataObj.getFirstRow("DNSServers");

      if (dnsServerRow != null) {
        Integer dnsServerType = (Integer) dnsServerRow.get("DNSServerType_Int");

        if (dnsServerType != null && dnsServerType.intValue() > 0) {
          DNSServerImplementation dnsServerImplementation = DnsServerFactory.getDnsImplementation(dnsServerType);
          errorString = dnsServerImplementation.addDNSRecord(request, dnsServerRow);
        }
      }
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception in addDNSRecord() method in DNSImplementations.java===>{0}", ex);
      ex.printStackTrace();
    }

    return errorString;
  }

  /**
   * Uses the same lookup and delegation as addDNSRecord; the implementation returns the error
   * text, or null.
   */
  public String updateDNSZoneAdvancedConfig(HttpServletRequest request) {
    String errorString = null;

    try {
      String dnsServerAddress = request.getParameter("dnsServerAddress");
      Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddress, 0);

      SelectQuery selectQuery = new SelectQueryImpl(new Table("DNSServers"));
      selectQuery.addSelectColumn(new Column(null, "*"));
      selectQuery.setCriteria(criteria);

      DataObject dataObj = DataAccess.get(selectQuery);
      Row dnsServerRow = dataObj.getFirstRow("DNSServers");

      if (dnsServerRow != null) {
        Integer dnsServerType = (Integer) dnsServerRow.get("DNSServerType_Int");

        if (dnsServerType != null && dnsServerType > 0) {
          DNSServerImplementation dnsServerImplementation = DnsServerFactory.getDnsImplementation(dnsServerType);
          errorString = dnsServerImplementation.updateDNSZoneAdvancedConfig(request, dnsServerRow);
        }
      }
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception in updateDNSZoneAdvancedConfig() method in DNSImplementations.java===>{0}", ex);
      ex.printStackTrace();
    }

    return errorString;
  }

  /**
   * Returns an empty JSONObject when the server or its type is missing, or when an exception is
   * caught. The first two cases also set errorMessage on the request.
   */
  public JSONObject getDNSZoneAdvancedConfig(HttpServletRequest request) {
    JSONObject jsonObject = new JSONObject();

    try {
      String dnsServerAddress = request.getParameter("dnsServerAddress");
      Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddress, 0);

      SelectQuery selectQuery = new SelectQueryImpl(new Table("DNSServers"));
      selectQuery.addSelectColumn(new Column(null, "*"));
      selectQuery.setCriteria(criteria);

      DataObject dataObj = DataAccess.get(selectQuery);
      Row dnsServerRow = dataObj.getFirstRow("DNSServers");

      if (dnsServerRow != null) {
        Integer dnsServerType = (Integer) dnsServerRow.get("DNSServerType_Int");

        if (dnsServerType != null && dnsServerType > 0) {
          DNSServerImplementation dnsServerImplementation = DnsServerFactory.getDnsImplementation(dnsServerType);
          // Replaces the empty default with whatever the implementation returns.
          jsonObject = dnsServerImplementation.getDNSZoneAdvancedConfig(request, dnsServerRow);
        } else {
          request.setAttribute("errorMessage", "need translation - error");
        }
      } else {
        request.setAttribute("errorMessage", "need translation - error");
      }
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception in getDNSZoneAdvancedConfig() method in DNSImplementations.java===>{0}", ex);
      ex.printStackTrace();
    }

    return jsonObject;
  }

  /**
   * Synchronized on the instance, so calls from the scanner thread and from request threads on the
   * same instance run one at a time. Calls on different instances are not ordered.
   */
  public synchronized void updateStatus(String dnsServerAddress, int scanStatus, String remarks) {
    try {

      if (scanStatus == DNSImplementations.DNS_SCAN_FINISHED) {
        logger.log(Level.WARNING, "DNS Server :: {0} Scan completed...", dnsServerAddress);
      }

      Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddress, 0);

      UpdateQuery query = new UpdateQueryImpl("DNSServers");
      query.setUpdateColumn("ScanStatus", scanStatus);
      // LastScanTime is stamped for every status except IN_PROGRESS and FAILED. For example, a
      // failed scan keeps the previous successful scan's time while ScanStatus shows 3.
      if (scanStatus != DNSImplementations.DNS_SCAN_IN_PROGRESS && scanStatus != DNSImplementations.DNS_SCAN_FAILED) {
        query.setUpdateColumn("LastScanTime", new Timestamp(System.currentTimeMillis()));
      }

      // Remarks that fail isNotNull are replaced by the success message, whatever the status.
      if (IPAMAPIUtil.isNotNull(remarks)) {
        query.setUpdateColumn("REMARKS", remarks);
      } else {
        query.setUpdateColumn("REMARKS", I18nUtil.getMsg("opu.common.SUCCESSFULLY_SCANNED"));
      }

      query.setCriteria(criteria);
      // Every row whose address matches is updated; an unknown address updates nothing and still
      // sends the notice below.
      DataAccess.update(query);


      // After every status change, including IN_PROGRESS, a refresh notice goes to all connected
      // push sessions so open pages reload scan states.
      JSONObject notifObj = new JSONObject();
        notifObj.put("DNSScanStatusRevAjax", "refreshPage");
        PNSProvider.sendToAllConnectedSessions(notifObj.toString());
    } catch (Exception ex) {
      // Errors from the update or the push are logged and swallowed, so callers never learn that a
      // status write failed.
      logger.log(Level.WARNING, "Exception in updateStatus(tableName, columnName, columnValue, scanStatus, remarks) method in DNSImplementation.java===>{0}", ex);
      ex.printStackTrace();
    }
  }
}
