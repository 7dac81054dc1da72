/*
 * Manages Windows DNS servers by running a PowerShell script over WinRM and mirroring what it
 * reports into the DNSServers, DNSZones and DNSRecords tables. The public entry points validate
 * request input and then call executeDDIScriptForDNS for one operation, or executeScriptForZones
 * for the per-zone record pull. Those runners check that the script is unchanged, resolve the
 * server address, load the domain credentials and make sure WinRM answers. They then hand
 * getDNSCommand's Base64 JSON list to executeScript, whose output processResult splits into error
 * fields and a parsed data array. The script-integrity flags are static and shared by every
 * instance, and each script run is bracketed by an increment and a matching decrement of the WinRM
 * processing count for that server.
 */
package com.adventnet.netutils.dns;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.server.script.ScriptExecutionException;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.dhcp.OpUtilsWinRMManager;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.ADComputer;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OthersPropertyUtil;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.ipam.ADUtil;
import com.adventnet.netutils.ipam.IPAMTreeAction;
import com.adventnet.netutils.networkmgmt.IPAddressScanAction;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.TimeoutException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.manageengine.server.pns.PNSProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances keep no per-instance state, so callers may create throwaway instances freely; the
 * mutable state is the static checksum cache and the static error table.
 */
public class MicrosoftDNSImplementation implements DNSServerImplementation {

    public static Logger logger = Logger.getLogger(MicrosoftDNSImplementation.class.getName());
    /**
     * Working directory for the PowerShell process, which runs the script by the relative path
     * .\DNSUnified.ps1; the integrity check reads the file through getDNSScriptFile, not through
     * this constant.
     */
    private static final String SCRIPTPATH = NmsUtil.AIM_ROOT + File.separator + "conf" + File.separator + "OpManager" + File.separator + "application" + File.separator + "scripts" + File.separator;
    /**
     * Operation keys passed as ddiOperation; getDNSCommand selects the JSON to build with exact,
     * case-sensitive equals against these constants, so callers must pass the constants and not
     * retyped text.
     */
    private static final String DNS_GET_ZONE_DETAILS = "getZoneDetails";
    private static final String DNS_ADD_ZONE = "addZone";
    private static final String DNS_ADD_RECORD = "addDNSRecord";
    private static final String DNS_UPDATE_ZONE = "UpdateZone";
    private static final String DNS_DELETE_ZONE = "deleteZone";
    private static final String DNS_GET_ZONE_CONFIG = "getZoneConfig";
    private static final String DNS_GET_RECORDS = "getRecords";
    /**
     * Seconds before a running script is interrupted; executeScript multiplies by 1000, so 40
     * becomes a 40000 ms timer.
     */
    private static final int DNS_TIMEOUT = 40;
    /**
     * Tri-state cache of the checksum test: null means not yet checked, false means the file
     * matched the stored checksum, true means it did not. Once set it is not recomputed for the
     * life of the JVM.
     */
    private static Boolean checkSumModified = null;
    /**
     * File timestamp captured when the checksum matched; after that, any difference from the
     * file's current lastModified blocks every script run.
     */
    private static long lastModified;
    /**
     * Maps codes the script prints on ErrorCode: or ErrorId: lines to message keys; getMessage
     * tries an exact key first and then any key contained in the text. Several codes share one
     * message key.
     */
    private static final Map<String, String> ERRORS = new HashMap<>();

    static {
        ERRORS.put("9001", "opu.ipam.errorcode.DNS_SERVER_UNABLE_TO_INTERPRET_FORMAT");
        ERRORS.put("9002", "opu.ipam.errorcode.DNS_SERVER_FAILURE");
        ERRORS.put("9003", "opu.ipam.errorcode.DNS_NAME_DOES_NOT_EXIST");
        ERRORS.put("9017", "opu.ipam.errorcode.DNS_ZONE_DOES_NOT_EXIST");
        ERRORS.put("9019", "opu.ipam.errorcode.DNS_NAME_NOT_IN_ZONE");
        ERRORS.put("9024", "opu.ipam.errorcode.DNS_ZONE_ALREADY_EXISTS");
        ERRORS.put("9551", "opu.ipam.errorcode.DNS_OPERATION_REFUSED");

        ERRORS.put("9609", "opu.ipam.errorcode.DNS_ZONE_ALREADY_EXISTS");
        ERRORS.put("9601", "opu.ipam.errorcode.DNS_ZONE_DOES_NOT_EXIST");

        ERRORS.put("9602", "opu.ipam.errorcode.INVALID_DNS_DATA_FILE_NAME");
        ERRORS.put("9611", "opu.ipam.errorcode.INVALID_DNS_ZONE_TYPE");
        ERRORS.put("9612", "opu.ipam.errorcode.DNS_ZONE_HAS_NO_SOA_RECORD");

        ERRORS.put("9653", "opu.ipam.errorcode.DNS_NOTIFY_NOT_ALLOWED_FOR_ZONE");

        ERRORS.put("9654", "opu.ipam.errorcode.DNS_NOTIFY_FAILED_MISSING_SOA_RECORD");

        ERRORS.put("9701", "opu.ipam.errorcode.RECORD_FORMAT_ERROR");
        ERRORS.put("9702", "opu.ipam.errorcode.RECORD_ALREADY_EXISTS");
        ERRORS.put("9703", "opu.ipam.errorcode.RECORD_NOT_FOUND");
        ERRORS.put("9704", "opu.ipam.errorcode.INVALID_RECORD_DATA");
        ERRORS.put("9705", "opu.ipam.errorcode.INVALID_DNS_RECORD_TYPE_SPECIFIED");
        ERRORS.put("9706", "opu.ipam.errorcode.AGING_DISABLED_FOR_DNS_ZONE");
        ERRORS.put("9711", "opu.ipam.errorcode.RECORD_ALREADY_EXISTS");
        ERRORS.put("9715", "opu.ipam.errorcode.FORWARD_RECORD_CREATED_PTR_FAILED");
    }

    @Override
    public String scanAndAddDNSServer(String dnsServerIP, HttpServletRequest request, String requestType) {
        DNSImplementations dnsImplementations = new DNSImplementations();
        try {
            String dnsServerType = request.getParameter("dnsServerType");
            // The literal text "null" is rejected too, so a parameter that was serialized from a
            // null value is not taken as an address.
            if (dnsServerIP == null || dnsServerIP.equalsIgnoreCase("null") || dnsServerIP.trim().length() == 0) {
                return I18nUtil.getMsg("opu.ipam.DNS_SERVER_IP_NOT_RESOLVED");
            }
            String domainIDString = request.getParameter("adDomain");
            if (domainIDString == null || domainIDString.equalsIgnoreCase("null") || domainIDString.trim().length() <= 0) {
                return I18nUtil.getMsg("opu.ipam.INVALID_DOMAIN_NAME");
            }
            // The resolved id is used only as a gate here; addDNSServer and updateDNSServer parse
            // the raw adDomain parameter again themselves.
            Long domainID = DNSUtils.getActualDomainId(domainIDString);
            if (domainID == null) {
                return I18nUtil.getMsg("opu.ipam.INVALID_DOMAIN_NAME");
            }
            // Any requestType other than addDNSServer, compared ignoring case, is treated as an
            // update of an existing row.
            if (requestType.equalsIgnoreCase("addDNSServer")) {
                // The order matters: the tree node and the DNSServers row are created first, the
                // WinRM columns are written onto that row next, and the scan is started last,
                // because the script runners read AUTH_TYPE, PROTOCOL_TYPE, PORT_NO and WINRM_MODE
                // from the server row.
                createNodeForNewDNSServer(dnsServerIP);
                addDNSServer(dnsServerIP, request, Integer.parseInt(dnsServerType), "AD scan", true);
                // Caught on its own so a failure storing WinRM settings does not skip the subnet
                // import and the scan that follow.
                try {
                    new MicrosoftDNSImplementation().updateWindowsDNSWinRMCred(request);
                } catch (Exception ee) {
                    logger.log(Level.WARNING, "Exception occured while updating winrm option for DHCP Server ==>{0} ", ee);
                }
                // Automatically Add subnet to database
                String subNetMask = IPAMAPIConstants.SUBNETCIDMASK_MAP.get(24);
                String subnetAddress = NetUtilities.getSubnetAddress(dnsServerIP, subNetMask);
                String message = IPResourceUtil.addSubNet(false, subnetAddress, subNetMask, false, request);
                // addSubNet signals success with null; only then is the new subnet's id looked up
                // and imported under the default group, otherwise a warning is logged and the scan
                // still starts.
                if (message == null) {
                    Long netID = new IPAddressScanAction().getSubNetId(subnetAddress, subNetMask);
                    IPAMTreeAction.importSubnet(netID, subnetAddress, IPAMTreeAction.getDefaultGroupId());
                } else {
                    logger.log(Level.WARNING, "DNS Server  AddSubnetInDB  Error For Server IP :: {0} ", new Object[]{dnsServerIP});
                }
                logger.log(Level.WARNING, "Going to get DNS Scope List for the Server :: {0}", new Object[]{dnsServerIP});
                dnsImplementations.scanDNSServers(new String[]{dnsServerIP});
            } else {
                updateDNSServer(request, dnsServerIP, dnsServerType, "AD scan");
                try {
                    updateWindowsDNSWinRMCred(request);
                } catch (Exception ee) {
                    logger.log(Level.WARNING, "Exception occured while updating winrm option for DHCP Server ==>{0} ", ee);
                }
            }
        } catch (Exception e) {
            // Marks the scan finished so a failure anywhere above does not leave the server shown
            // as scanning.
            dnsImplementations.updateStatus(dnsServerIP, DNSImplementations.DNS_SCAN_FINISHED, "");
            logger.log(Level.INFO, "Exception in MicrosoftDNSImplementation.java => {0}", e);
        }
        return null;
    }

    /**
     * Rewrites the row matched by address, audits the change, rescans the server and pushes a
     * refresh notice to every connected session; any exception is logged and swallowed, so the
     * caller cannot tell whether the update happened.
     */
    public void updateDNSServer(HttpServletRequest request, String dnsServerIP, String serverType, String scanType) {
        try {
            logger.log(Level.INFO, "<<<<<<<<<< updateDNSServer() has been called >>>>>>>>>");
            UpdateQuery query = new UpdateQueryImpl("DNSServers");
            Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerIP, 0);
            query.setCriteria(criteria);
            // A non-numeric serverType throws here, before DataAccess.update runs, so nothing is
            // written and the catch logs the failure.
            query.setUpdateColumn("DNSServerType", IPAMAPIConstants.DNS_SERVER_TYPE_MAP.get(Integer.parseInt(serverType)));
            query.setUpdateColumn("DNSServerType_Int", Integer.parseInt(serverType));
            query.setUpdateColumn("ScanStatus", DNSImplementations.DNS_SCAN_IN_PROGRESS);
            query.setUpdateColumn("REMARKS", "Credentials Associated");
            // -1 is the sentinel for no domain; in that case DOMAIN_ID keeps its stored value
            // instead of being cleared.
            if ((request.getParameter("adDomain") != null) && (!request.getParameter("adDomain").equals("-1"))) {
                Long domainID = Long.parseLong(request.getParameter("adDomain"));
                query.setUpdateColumn("DOMAIN_ID", domainID);
            }
            DataAccess.update(query);
            Audit audit = new Audit();
            audit.addAuditData("IP_ADDRESS_MANAGER", 2, "opu.common.SETTINGS", "DNS Server - " + dnsServerIP + " updated ", "opu.audit.DNS_SERVER_UPDATED", dnsServerIP, WebClientUtilities.getLoggedInUserName());
            logger.log(Level.WARNING, "DNS server type has been updated successfully - {0}.", dnsServerIP);
            // Must follow the update because the scan helper reads DNSServerType_Int back from the
            // table to decide whether to scan.
            scanDNSServerToAssociateCredential(dnsServerIP);
            JSONObject notifObj = new JSONObject();
            // The refreshPage value under DNSScanStatusRevAjax is pushed to all sessions, not only
            // to the requesting user.
            notifObj.put("DNSScanStatusRevAjax", "refreshPage");
            PNSProvider.sendToAllConnectedSessions(notifObj.toString());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while updating DNS server for autoDiscovery ", ex);
            ex.printStackTrace();
        }
    }

    @Override
    public String scanDNSServer(Row dnsServerRow) {
        String errorString = null;
        String dnsServerIP = null;
        if (dnsServerRow != null) {
            dnsServerIP = (String) dnsServerRow.get("DNSServerAddress");
            Long dnsServerId = (Long) dnsServerRow.get("DNSServerID");
            ArrayList<String> zoneNames = new ArrayList<String>();
            // No request is passed because the zone-details command needs no request parameters.
            Map<String, Object> result = executeDDIScriptForDNS(null, dnsServerRow, null, DNS_GET_ZONE_DETAILS);
            if ((Integer) result.get("exitCode") != 0) {
                logger.log(Level.WARNING, "Error while executing script for DNS Server {0}: {1}", new Object[]{dnsServerIP, result.get("error")});
                // With no ErrorId line, "" + null gives the text "null", which matches no error
                // key, so the generic scan-failure message is returned.
                return getMessage("" + result.get("ErrorId"), I18nUtil.getMsg("errorcode.UNABLE_TO_SCAN_DNS_SERVER"));
            }
            JSONArray dnsZone = result.get("data") != null ? (JSONArray) result.get("data") : new JSONArray();
            logger.log(Level.WARNING, "DNS Zone List info fetched  :: {0} for the MS DNS Server :: {1}", new Object[]{dnsZone, dnsServerIP});
            if ((dnsZone != null) && (dnsZone.length() > 0)) {
                // addDNSZones returns only the zones it kept (the three reserved reverse zones are
                // left out), and that count is what gets stored for the server.
                zoneNames = addDNSZones(dnsZone, dnsServerId);
                DNSUtils.updateDNSZoneCount(dnsServerIP, zoneNames.size());
            }
            logger.log(Level.WARNING, "No zones found in DNS Server :: {0} && List  : {1}", new Object[]{dnsServerIP, dnsZone});
            // When the server reported no zones the list stays empty, so the record pass is
            // skipped and addDNSZones was not called; existing zone rows are not pruned in that
            // case.
            if (zoneNames.size() > 0) {
                // One credential and WinRM setup covers all zones; the first zone whose script
                // fails stops the whole pass.
                Map<String, Object> recordResult = executeScriptForZones(null, dnsServerRow, zoneNames, DNS_GET_RECORDS);
                if ((Integer) recordResult.get("exitCode") != 0) {
                    logger.log(Level.WARNING, "Error while executing script for DNS Server {0}: {1}", new Object[]{dnsServerIP, recordResult.get("error")});
                    return getMessage("" + recordResult.get("ErrorId"), I18nUtil.getMsg("errorcode.UNABLE_TO_SCAN_DNS_SERVER"));
                }
            }
            DNSImplementations dnsImplementations = new DNSImplementations();
            dnsImplementations.updateStatus(dnsServerIP, DNSImplementations.DNS_SCAN_FINISHED, "");
        }
        return errorString;
    }

    /**
     * Returns {"dnsZoneConfig": [...]} built from four queries: zone, SOA, NS and aging. On a
     * script error or any exception it sets the request attribute "errorMessage" and returns
     * null.
     */
    @Override
    public JSONObject getDNSZoneAdvancedConfig(HttpServletRequest request, Row dnsServerRow) {
        String dnsServerIP = null;
        try {
            if (dnsServerRow == null) {
                return null;
            }
            dnsServerIP = (String) dnsServerRow.get("DNSServerAddress");
            Map<String, Object> result = executeDDIScriptForDNS(request, dnsServerRow, null, DNS_GET_ZONE_CONFIG);
            if ((Integer) result.get("exitCode") != 0) {
                logger.log(Level.WARNING, "Error while fetching DNS settings for server {0}: {1}", new Object[]{dnsServerIP, result.get("error")});
                // The fallback text prefers the script's own error over the generic message, and
                // getMessage replaces both when ErrorId maps to a known code.
                String backUpError = (result.get("error") != null) ? ("" + result.get("error")) : I18nUtil.getMsg("errorcode.UNABLE_TO_GET_DNS_ZONE_CONFIG");
                request.setAttribute("errorMessage", getMessage("" + result.get("ErrorId"), backUpError));
                return null;
            }
            JSONArray dnsSettings = (result.get("data") != null) ? (JSONArray) result.get("data") : new JSONArray();
            if (dnsSettings == null) {
                dnsSettings = new JSONArray();
            }
            // Each element may carry results keyed by cmdlet name; each key is replaced by a
            // shorter one (Zone, SOA, NS, Scavenging) that the caller reads.
            for (int i = 0; i < dnsSettings.length(); i++) {
                JSONObject dnsObj = dnsSettings.getJSONObject(i);
                if (dnsObj.has("Get-DnsServerZone")) {
                    dnsObj.put("Zone", dnsObj.getJSONObject("Get-DnsServerZone"));
                    dnsObj.remove("Get-DnsServerZone");
                }
                // SOA and NS records come back in the same cmdlet array because both queries use
                // Get-DnsServerResourceRecord, so they are told apart by their fields.
                if (dnsObj.has("Get-DnsServerResourceRecord")) {
                    JSONArray records = dnsObj.getJSONArray("Get-DnsServerResourceRecord");
                    JSONArray nsArray = new JSONArray();
                    JSONObject soaRecord = null;
                    for (int j = 0; j < records.length(); j++) {
                        JSONObject record = records.getJSONObject(j);
                        // A record with PrimaryServer and SerialNumber is taken as the SOA; if any
                        // of the three interval fields is null the record is dropped entirely, and
                        // if several qualify the last one wins.
                        if (record.has("PrimaryServer") && record.has("SerialNumber")) {
                            if (record.isNull("RefreshInterval") || record.isNull("RetryDelay") || record.isNull("ExpireLimit")) {
                            } else {
                                if (record.has("RefreshInterval")) {
                                    // Each interval object is replaced by its d.hh:mm:ss text, for
                                    // example Days 1, Hours 2 becomes 1.02:00:00.
                                    record.put("RefreshInterval", formatTimeSpan(record.getJSONObject("RefreshInterval")));
                                }
                                if (record.has("RetryDelay")) {
                                    record.put("RetryDelay", formatTimeSpan(record.getJSONObject("RetryDelay")));
                                }
                                if (record.has("ExpireLimit")) {
                                    record.put("ExpireLimit", formatTimeSpan(record.getJSONObject("ExpireLimit")));
                                }
                                if (record.has("MinimumTimeToLive")) {
                                    record.put("MinimumTimeToLive", formatTimeSpan(record.getJSONObject("MinimumTimeToLive")));
                                }
                                soaRecord = record;
                            }
                        } else if (record.has("NameServer")) {
                            String ns = record.getString("NameServer");
                            // Only fully qualified names ending in a dot are kept:
                            // ns1.example.com. is listed, a bare ns1 is dropped.
                            if (ns != null && ns.endsWith(".")) {
                                nsArray.put(ns);
                            }
                        }
                    }
                    // The raw array is removed whether or not an SOA or any NS name was found, so
                    // a zone can end up with neither key.
                    dnsObj.remove("Get-DnsServerResourceRecord");
                    if (soaRecord != null) {
                        dnsObj.put("SOA", soaRecord);
                    }
                    if (nsArray.length() > 0) {
                        dnsObj.put("NS", nsArray);
                    }
                }
                // Non-primary zones are told to skip the aging query, so this block is guarded by
                // has() and simply leaves Scavenging out for them.
                if (dnsObj.has("Get-DnsServerZoneAging")) {
                    JSONObject aging = dnsObj.getJSONObject("Get-DnsServerZoneAging");
                    if (aging.has("NoRefreshInterval")) {
                        aging.put("NoRefreshInterval", formatTimeSpan(aging.getJSONObject("NoRefreshInterval")));
                    }
                    if (aging.has("RefreshInterval")) {
                        aging.put("RefreshInterval", formatTimeSpan(aging.getJSONObject("RefreshInterval")));
                    }
                    dnsObj.remove("Get-DnsServerZoneAging");
                    dnsObj.put("Scavenging", aging);
                }
            }
            logger.log(Level.INFO, "DNS Settings fetched for server {0}: {1}", new Object[]{dnsServerIP, dnsSettings});
            JSONObject resultObject = new JSONObject();
            resultObject.put("dnsZoneConfig", dnsSettings);
            return resultObject;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while fetching DNS settings for server {0}: {1}", new Object[]{dnsServerIP, e});
            e.printStackTrace();
            request.setAttribute("errorMessage", I18nUtil.getMsg("errorcode.UNABLE_TO_GET_DNS_ZONE_CONFIG"));
            return null;
        }
    }

    /**
     * Missing fields count as zero and only the day count is unpadded: Days 7, Minutes 5, Seconds
     * 9 gives 7.00:05:09.
     */
    private String formatTimeSpan(JSONObject timeSpanObj) {
        if (timeSpanObj == null) {
            return null;
        }
        int days = timeSpanObj.optInt("Days", 0);
        int hours = timeSpanObj.optInt("Hours", 0);
        int minutes = timeSpanObj.optInt("Minutes", 0);
        int seconds = timeSpanObj.optInt("Seconds", 0);
        return String.format("%d.%02d:%02d:%02d", days, hours, minutes, seconds);
    }

    /**
     * Synchronizes DNSZones for one server: loads existing rows into a map by name, updates or
     * adds a row for each reported zone, deletes rows for names no longer reported, and commits
     * all three kinds of change in a single update. On an exception nothing is committed and the
     * names gathered so far are still returned.
     */
    private ArrayList<String> addDNSZones(JSONArray zones, Long dnsServerId) {
        ArrayList<String> zoneNames = new ArrayList<String>();
        try {
            Criteria existingCriteria = new Criteria(new Column("DNSZones", "DNSServerID"), dnsServerId, 0);
            DataObject existingData = DataAccess.get("DNSZones", existingCriteria);
            Map<String, Row> existingZoneMap = new HashMap<String, Row>();
            Iterator<Row> existingRows = existingData.getRows("DNSZones");
            while (existingRows.hasNext()) {
                Row row = existingRows.next();
                // The map is keyed by the exact stored name, so a reported name differing only in
                // letter case counts as a new zone and the old row is deleted.
                existingZoneMap.put((String) row.get("ZONE_NAME"), row);
            }
            for (int i = 0; i < zones.length(); i++) {
                JSONObject zoneDetails = zones.getJSONObject(i);
                String zoneName = zoneDetails.getString("ZoneName");
                // Skipping these three reverse zones also keeps them out of zoneNames, so any
                // stored rows with those names are deleted by the pruning loop below.
                if (!zoneName.equalsIgnoreCase("0.in-addr.arpa")
                        && !zoneName.equalsIgnoreCase("127.in-addr.arpa")
                        && !zoneName.equalsIgnoreCase("255.in-addr.arpa")) {
                    zoneNames.add(zoneName);
                    boolean isReverse = zoneDetails.getBoolean("IsReverseLookupZone");
                    // IsPaused is stored inverted as ISACTIVE: a paused zone is written as
                    // inactive.
                    boolean zoneStatus = zoneDetails.getBoolean("IsPaused");
                    String zoneType = zoneDetails.getString("ZoneType");
                    // DynamicUpdate is kept only for primary zones; for other types the column is
                    // left unchanged on update and unset on insert.
                    String dynamicUpdate = "primary".equalsIgnoreCase(zoneType) ? zoneDetails.optString("DynamicUpdate", null) : null;
                    boolean isADIntegrated = zoneDetails.getBoolean("IsDsIntegrated");
                    Timestamp lastUpdateTime = new Timestamp(new Date().getTime());
                    if (existingZoneMap.containsKey(zoneName)) {
                        Row dnsZoneRow = existingZoneMap.get(zoneName);
                        dnsZoneRow.set("ZONETYPE", zoneType);
                        dnsZoneRow.set("ISREVERSE", isReverse);
                        dnsZoneRow.set("ISACTIVE", !zoneStatus);
                        dnsZoneRow.set("LASTUPDATETIME", lastUpdateTime);
                        dnsZoneRow.set("ISADINTEGRATED", isADIntegrated);
                        if (dynamicUpdate != null) {
                            dnsZoneRow.set("DYNAMICUPDATE", dynamicUpdate);
                        }
                        existingData.updateRow(dnsZoneRow);
                    } else {
                        Row dnsZoneRow = new Row("DNSZones");
                        dnsZoneRow.set("DNSServerID", dnsServerId);
                        dnsZoneRow.set("ZONE_NAME", zoneName);
                        dnsZoneRow.set("ZONETYPE", zoneType);
                        dnsZoneRow.set("ISREVERSE", isReverse);
                        dnsZoneRow.set("ISACTIVE", !zoneStatus);
                        dnsZoneRow.set("LASTUPDATETIME", lastUpdateTime);
                        dnsZoneRow.set("ISADINTEGRATED", isADIntegrated);
                        if (dynamicUpdate != null) {
                            dnsZoneRow.set("DYNAMICUPDATE", dynamicUpdate);
                        }
                        existingData.addRow(dnsZoneRow);
                    }
                }
            }
            // A zone removed on the server is deleted here; this is also how a zone deleted
            // through deleteDNSZone leaves the table on the next scan.
            for (String existingZoneName : existingZoneMap.keySet()) {
                if (!zoneNames.contains(existingZoneName)) {
                    existingData.deleteRow(existingZoneMap.get(existingZoneName));
                }
            }
            // The adds, updates and deletes are applied together by this one call.
            DataAccess.update(existingData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return zoneNames;
    }

    /**
     * Replaces every stored record of one zone: finds the zone id by server and name, deletes all
     * its records, then rebuilds rows from the JSON. Returns the number of rows built; an unknown
     * zone returns 0 and changes nothing. If parsing fails after the delete, the zone is left with
     * no records and the count so far is returned.
     */
    private int addDNSRecords(JSONArray records, Long dnsServerId, String zoneName) {
        int recordCount = 0;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DNSZones"));
            selectQuery.addJoin(new Join("DNSZones", "DNSServers", new String[]{"DNSServerID"}, new String[]{"DNSServerID"}, 2));
            selectQuery.addSelectColumn(new Column("DNSZones", "ZONE_ID"));
            selectQuery.addSelectColumn(new Column("DNSZones", "DNSServerID"));
            Criteria criteriaZone = new Criteria(new Column("DNSServers", "DNSServerID"), dnsServerId, 0);
            criteriaZone = criteriaZone.and(new Criteria(new Column("DNSZones", "ZONE_NAME"), zoneName, 0));
            selectQuery.setCriteria(criteriaZone);
            DataObject dataObj = DataAccess.get(selectQuery);
            if (dataObj.size("DNSZones") > 0) {
                Row zoneRow = dataObj.getFirstRow("DNSZones");
                if (zoneRow != null) {
                    Long zoneId = (Long) zoneRow.get("ZONE_ID");
                    Criteria deleteCriteria = new Criteria(new Column("DNSRecords", "ZONE_ID"), zoneId, 0);
                    // The delete is a full replace, so records removed on the server disappear
                    // from the table on the next refresh.
                    DataAccess.delete(deleteCriteria);
                    DataObject recordObject = new WritableDataObject();
                    // Only IPv4 reverse zones get the PTR swap below; PTR records in ip6.arpa
                    // zones are stored as reported.
                    boolean isReverseZone = zoneName.toLowerCase().endsWith(".in-addr.arpa");
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject recordDetails = records.getJSONObject(i);
                        // Empty objects are skipped and are not counted.
                        if (recordDetails.length() > 0) {
                        } else {
                            continue;
                        }
                        String hostName = recordDetails.getString("HostName");
                        String recordType = recordDetails.getString("RecordType");
                        String recordDataString = "";
                        if ((recordDetails.has("RecordData")) && (!recordDetails.isNull("RecordData"))) {
                            recordDataString = recordDetails.getString("RecordData");
                        }
                        // Swaps fields so the table holds name then address: in zone
                        // 1.168.192.in-addr.arpa, HostName 5 with RecordData host.example.com. is
                        // stored as HostName host.example.com. and RecordData 192.168.1.5.
                        if (recordType.equalsIgnoreCase("PTR") && isReverseZone) {
                            String fullIP = reconstructIPFromPtr(hostName, zoneName);
                            hostName = recordDataString;
                            recordDataString = fullIP;
                        }
                        // TTL, IsStatic and HostName are required; a record missing one throws and
                        // ends the loop through the outer catch.
                        int ttl = recordDetails.getInt("TTL");
                        boolean isStatic = recordDetails.getBoolean("IsStatic");
                        Timestamp timestamp = null;
                        // Only dynamic records carry a timestamp, read as epoch milliseconds;
                        // static records store null.
                        if (!isStatic) {
                            timestamp = new Timestamp(recordDetails.getLong("Timestamp"));
                        }
                        recordCount++;
                        Row dnsRecordRow = new Row("DNSRecords");
                        dnsRecordRow.set("ZONE_ID", zoneId);
                        dnsRecordRow.set("HostName", hostName);
                        dnsRecordRow.set("RecordType", recordType);
                        dnsRecordRow.set("RecordData", recordDataString);
                        dnsRecordRow.set("TTL", ttl);
                        dnsRecordRow.set("Timestamp", timestamp);
                        dnsRecordRow.set("IsStatic", isStatic);
                        recordObject.addRow(dnsRecordRow);
                    }
                    if (recordObject.size("DNSRecords") > 0) {
                        DataAccess.add(recordObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordCount;
    }

    /**
     * Rebuilds an IPv4 address from a PTR label and its zone; IPv6 zones and null inputs return
     * the label unchanged. The zone labels are reversed to give the network part, so
     * 1.168.192.in-addr.arpa yields 192.168.1.
     */
    private String reconstructIPFromPtr(String hostNameSegment, String zoneName) {
        if ((zoneName == null) || (hostNameSegment == null) || (zoneName.endsWith(".ip6.arpa"))) {
            return hostNameSegment;
        }
        // The suffix is removed from the lower-cased zone, so an upper-case IN-ADDR.ARPA zone is
        // matched as well.
        String baseZone = zoneName.toLowerCase().replace(".in-addr.arpa", "");
        String[] zoneOctets = baseZone.split("\\.");
        List<String> octetList = new ArrayList<String>(Arrays.asList(zoneOctets));
        Collections.reverse(octetList);
        String ipBase = String.join(".", octetList);
        // The host labels are in reverse order too: "2.1" in "168.192.in-addr.arpa" is 192.168.1.2.
        List<String> hostList = new ArrayList<String>(Arrays.asList(hostNameSegment.split("\\.")));
        Collections.reverse(hostList);
        return ipBase + "." + String.join(".", hostList);
    }

    /**
     * Inserts a new DNSServers row marked scan-in-progress and hides the no-device notice. Only
     * DataAccessException is caught, which also resets the scan status; a non-numeric adDomain
     * throws to the caller instead.
     */
    private void addDNSServer(String dnsServerIP, HttpServletRequest request, int servertype, String scantype, boolean isServerUp) {
        try {
            DataObject dataObj = DataAccess.constructDataObject();

            Row dnsServerRow = new Row("DNSServers");
            dnsServerRow.set("DNSServerAddress", dnsServerIP);
            dnsServerRow.set("DNSServerType", IPAMAPIConstants.DNS_SERVER_TYPE_MAP.get(servertype));
            dnsServerRow.set("DNSServerType_Int", servertype);
            dnsServerRow.set("AddrInLong", NetUtilities.getAddrLong(dnsServerIP));
            dnsServerRow.set("AddedTime", new Timestamp(System.currentTimeMillis()));
            dnsServerRow.set("ScanStatus", DNSImplementations.DNS_SCAN_IN_PROGRESS);

            Long domainID = null;
            // -1 means no domain, so DOMAIN_ID is stored as null.
            if ((request.getParameter("adDomain") != null) && (!request.getParameter("adDomain").equals("-1"))) {
                domainID = Long.parseLong(request.getParameter("adDomain"));
            }

            dnsServerRow.set("DOMAIN_ID", domainID);
            // The remark is a message key; the one caller in this class always passes true, so the
            // remark is not set from here.
            if (!isServerUp) {
                dnsServerRow.set("REMARKS", "opu.errorcode.UNREACHABLE_HOST");
            }

            dataObj.addRow(dnsServerRow);
            DataAccess.add(dataObj);
            MessageProvider.getInstance().hideMessageForAction("OpUNoDeviceAddedDHCP");
        } catch (DataAccessException ex) {
            DNSImplementations dnsImplementations = new DNSImplementations();
            dnsImplementations.updateStatus(dnsServerIP, DNSImplementations.DNS_SCAN_FINISHED, "");
            logger.log(Level.WARNING, "Exception occured in addDNSServer() while adding entry in DNSServers Table ==>{0} ", ex);
        }
    }

    @Override
    public String addDNSZone(HttpServletRequest request, Row dnsServerRow) {
        try {
            if (dnsServerRow == null) {
                return null;
            }
            DNSImplementations dnsImplementations = new DNSImplementations();
            String serverAddress = "" + dnsServerRow.get("DNSServerAddress");
            Map<String, Object> result = executeDDIScriptForDNS(request, dnsServerRow, null, DNS_ADD_ZONE);
            if ((Integer) result.get("exitCode") == 0) {
                dnsImplementations.scanDNSServers(new String[]{serverAddress});
                return null;
            }
            logger.log(Level.WARNING, "Error while executing script for DNS Server {0}: {1}", new Object[]{request.getParameter("dnsServerAddress"), result.get("error")});
            String backUpError = (result.get("error") != null) ? ("" + result.get("error")) : I18nUtil.getMsg("errorcode.UNABLE_TO_ADD_DNS_ZONE");
            // This path maps the ErrorCode line, while the scan paths map ErrorId.
            return getMessage("" + result.get("ErrorCode"), backUpError);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return I18nUtil.getMsg("errorcode.UNABLE_TO_ADD_DNS_ZONE");
    }

    @Override
    public String addDNSRecord(HttpServletRequest request, Row dnsServerRow) {
        try {
            if (dnsServerRow == null) {
                return null;
            }
            Long dnsServerId = (Long) dnsServerRow.get("DNSServerID");
            String zoneName = request.getParameter("zoneName");
            Map<String, Object> result = executeDDIScriptForDNS(request, dnsServerRow, null, DNS_ADD_RECORD);
            if ((Integer) result.get("exitCode") == 0) {
                Thread.sleep(3000);
                // The zone comes from the request, and the read-back call passes no request, so
                // getRecords takes the zone from its argument.
                Map<String, Object> recordResult = executeDDIScriptForDNS(null, dnsServerRow, zoneName, DNS_GET_RECORDS);
                if ((Integer) recordResult.get("exitCode") == 0) {
                    JSONArray dnsRecords = recordResult.get("data") != null ? (JSONArray) recordResult.get("data") : new JSONArray();
                    if ((dnsRecords != null) && (dnsRecords.length() > 0)) {
                        int recordsCount = addDNSRecords(dnsRecords, dnsServerId, zoneName);
                        DNSUtils.updateDNSRecordCount(dnsServerId, zoneName, recordsCount);
                    }
                    logger.log(Level.INFO, "DNS Records added successfully for zone {0} on server {1}", new Object[]{zoneName, request.getParameter("dnsServerAddress")});
                }
                return null;
            }
            logger.log(Level.WARNING, "Error while executing script for DNS Server {0}: {1}", new Object[]{request.getParameter("dnsServerAddress"), result.get("error")});
            String backUpError = (result.get("error") != null) ? ("" + result.get("error")) : I18nUtil.getMsg("errorcode.UNABLE_TO_ADD_DNS_RECORDS");
            return getMessage("" + result.get("ErrorCode"), backUpError);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return I18nUtil.getMsg("errorcode.UNABLE_TO_ADD_DNS_RECORDS");
    }

    @Override
    public String deleteDNSZone(HttpServletRequest request, Row dnsServerRow) {
        try {
            if (dnsServerRow == null) {
                return null;
            }
            Map<String, Object> result = executeDDIScriptForDNS(request, dnsServerRow, null, DNS_DELETE_ZONE);
            if ((Integer) result.get("exitCode") == 0) {
                return null;
            }
            logger.log(Level.WARNING, "Error while executing script for DNS Server {0}: {1}", new Object[]{request.getParameter("dnsServerAddress"), result.get("error")});
            String backUpError = (result.get("error") != null) ? ("" + result.get("error")) : I18nUtil.getMsg("errorcode.UNABLE_TO_DELETE_DNS_ZONE");
            return getMessage("" + result.get("ErrorCode"), backUpError);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return I18nUtil.getMsg("errorcode.UNABLE_TO_DELETE_DNS_ZONE");
    }

    @Override
    public String updateDNSZoneAdvancedConfig(HttpServletRequest request, Row dnsServerRow) {
        try {
            if (dnsServerRow == null) {
                return null;
            }
            Long domainID = (Long) dnsServerRow.get("DOMAIN_ID");
            String[] adInfo = getWMILoginInfo(domainID);
            String userName = adInfo[0];
            String password = adInfo[1];
            if (IPAMAPIUtil.isNull(userName) || IPAMAPIUtil.isNull(password)) {
                logger.log(Level.WARNING, "USERNAME & PASSWORD IS NULL, WE CANNOT UPDATE THE MICROSOFT DNS SERVER :: {0}", new Object[]{request.getParameter("dnsServerAddress")});
                return I18nUtil.getMsg("errorcode.UNABLE_TO_UPDATE_DNS_ZONE");
            }
            Map<String, Object> result = executeDDIScriptForDNS(request, dnsServerRow, null, DNS_UPDATE_ZONE);
            if ((Integer) result.get("exitCode") == 0) {
                return null;
            }
            logger.log(Level.WARNING, "Error while executing script for DNS Server {0}: {1}", new Object[]{request.getParameter("dnsServerAddress"), result.get("error")});
            String backUpError = (result.get("error") != null) ? ("" + result.get("error")) : I18nUtil.getMsg("errorcode.UNABLE_TO_UPDATE_DNS_ZONE");
            // The script's first Message: line replaces both fallbacks, so users see the server's
            // own wording unless the code maps to a known message.
            if (result.get("Message") != null) {
                backUpError = "" + result.get("Message");
            }
            return getMessage("" + result.get("ErrorCode"), backUpError);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return I18nUtil.getMsg("errorcode.UNABLE_TO_UPDATE_DNS_ZONE");
    }

    /**
     * Makes sure a tree group named after the server exists under the DNS servers group. It adds
     * the group and a leaf relation only when no same-named child exists; returns the new group's
     * id, or null when the group already exists, the parent is missing or an error occurs.
     */
    private Long createNodeForNewDNSServer(String dnsServerName) {
        try {
            String parentGroupId = "" + IPAMTreeAction.getGroupIdIfExist("opu.ipam.DNS_SERVERS");
            SelectQuery selectQuery = new SelectQueryImpl(new Table("TreeGroups"));
            Join join = new Join("TreeGroups", "TreeRelation", new String[]{"GID"}, new String[]{"GID"}, 1);
            selectQuery.addJoin(join);
            selectQuery.addSelectColumn(new Column("TreeGroups", "*"));
            selectQuery.addSelectColumn(new Column("TreeRelation", "*"));
            Criteria groupNameCriteria = new Criteria(new Column("TreeGroups", "GROUPNAME"), dnsServerName, 0);
            Criteria parentGroupCriteria = new Criteria(new Column("TreeRelation", "PID"), parentGroupId, 0);
            Criteria combinedCriteria = groupNameCriteria.and(parentGroupCriteria);
            selectQuery.setCriteria(combinedCriteria);
            DataObject dataObj = DataAccess.get(selectQuery);
            Row row = dataObj.getRow("TreeGroups");
            if (IPAMAPIUtil.isNotNull(parentGroupId) && row == null) {
                Row treeGroup = new Row("TreeGroups");
                treeGroup.set("GROUPNAME", dnsServerName);
                Row treeRelationRow = new Row("TreeRelation");
                // The new group's first column is read before the add and used as the relation's
                // GID and as the return value, so both rows go in with one add call.
                treeRelationRow.set("GID", treeGroup.get(1));
                treeRelationRow.set("PID", parentGroupId);
                treeRelationRow.set("ISLEAF", new Integer(1));
                DataObject data = DataAccess.constructDataObject();
                data.addRow(treeGroup);
                data.addRow(treeRelationRow);
                DataAccess.add(data);
                return (Long) treeGroup.get(1);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in createNewNodeForDNSServer() in MicrosoftDNSImplementation.java", ex);
        }
        return null;
    }

    /**
     * Returns user name, password, domain name and domain controller name, in that order, for the
     * given domain; returns null when no ADDomain row is found or the lookup throws, so callers
     * that index the array fail on that null.
     */
    private String[] getWMILoginInfo(Long domainID) {
        String[] values = null;
        try {
            ADUtil adUtil = new ADUtil();
            DataObject data = adUtil.getADDomainDO(domainID, null);
            if (data.containsTable("ADDomain")) {
                Row adDomainRow = data.getRow("ADDomain");
                String loginName = (String) adDomainRow.get("USER_NAME");
                String password = (String) adDomainRow.get("PASSWORD");
                String domainName = (String) adDomainRow.get("DOMAIN_NAME");
                String domainControllerName = (String) adDomainRow.get("DOMAIN_CONTROLLER_NAME");
                values = new String[]{loginName, password, domainName, domainControllerName};
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return values;
    }

    /**
     * True only when a row for this address exists and its ScanStatus equals the
     * associate-credential state; a missing row, another state or any exception, including a null
     * ScanStatus failing to unbox, gives false.
     */
    public boolean associateDiscoveredDNSServer(String dnsServerIP) {
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DNSServers"));
            selectQuery.addSelectColumn(new Column("DNSServers", "DNSServerID"));
            selectQuery.addSelectColumn(new Column("DNSServers", "DNSServerAddress"));
            selectQuery.addSelectColumn(new Column("DNSServers", "ScanStatus"));
            Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerIP, 0);
            selectQuery.setCriteria(criteria);
            DataObject dataObj = DataAccess.get(selectQuery);
            Row row = dataObj.getRow("DNSServers");
            if (row == null) {
                return false;
            }
            int scanStatus = (Integer) (row.get("ScanStatus"));
            if (scanStatus != DNSImplementations.DNS_ASSOCIATE_CREDENTIAL) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in associateDiscoveredDNSServer() for DNS Server {0}: {1}", new Object[]{dnsServerIP, ex});
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Re-reads the row by address and starts a scan only when the host answers and
     * DNSServerType_Int is 1; other types are left alone, an unreachable host is only logged, and
     * an exception marks the scan failed.
     */
    private void scanDNSServerToAssociateCredential(String dnsServerAddress) {
        DNSImplementations dnsImplementations = new DNSImplementations();
        try {
            DataObject dataObject = DNSUtils.getDataObjectFortable("DNSServers");
            Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddress, 0);
            Row dnsServerRow = dataObject.getRow("DNSServers", criteria);
            Integer dnsServerType = (Integer) dnsServerRow.get("DNSServerType_Int");
            logger.log(Level.INFO, "Scan of DNS Server {0} of Type {1} Started", new Object[]{dnsServerAddress, dnsServerType});
            if (IPAMAPIUtil.checkAvailablity(dnsServerAddress)) {
                if (dnsServerType.intValue() == 1) {
                    dnsImplementations.scanDNSServers(new String[]{dnsServerAddress});
                }
            } else {
                logger.log(Level.WARNING, "DNS Server {0} is not reachable.", dnsServerAddress);
            }
        } catch (Exception ex) {
            dnsImplementations.updateStatus(dnsServerAddress, DNSImplementations.DNS_SCAN_FAILED, "");
            logger.log(Level.WARNING, "Exception occurred while scanning DNS Server {0}: {1}", new Object[]{dnsServerAddress, ex});
            ex.printStackTrace();
        }
    }

    /**
     * Stores the WinRM settings from the request on the server row. Each of the four inputs is
     * checked against its allowed set, ignoring case, and the first invalid one ends the method
     * with an INFO log and no update.
     */
    private void updateWindowsDNSWinRMCred(HttpServletRequest request) {
        try {
            String dnsServerAddress = request.getParameter("dnsServerAddress");
            String authType = request.getParameter("authType");
            String winrmOption = request.getParameter("winrmOption");
            String protocol = request.getParameter("protocol");
            String portno = request.getParameter("portno");
            if (IPAMAPIUtil.isNull(authType) || (!authType.equalsIgnoreCase("Kerberos") && !authType.equalsIgnoreCase("Negotiate"))) {
                logger.log(Level.INFO, I18nUtil.getMsg("wsma.invalidinput") + " For authentication type input.");
                return;

            }
            if (IPAMAPIUtil.isNull(winrmOption) || (!winrmOption.equalsIgnoreCase("Automatic") && !winrmOption.equalsIgnoreCase("AlwaysOn") && !winrmOption.equalsIgnoreCase("Manual"))) {
                logger.log(Level.INFO, I18nUtil.getMsg("wsma.invalidinput") + " For WinRM type input.");
                return;
            }
            // isDigits accepts any run of digits, so a value too large for an int passes here and
            // then fails in Integer.valueOf below; the catch logs it and nothing is saved.
            if (IPAMAPIUtil.isNull(portno) || !NumberUtils.isDigits(portno)) {
                logger.log(Level.INFO, I18nUtil.getMsg("wsma.invalidinput") + " For port number input.");
                return;
            }
            if (IPAMAPIUtil.isNull(protocol) || (!protocol.equalsIgnoreCase("HTTP") && !protocol.equalsIgnoreCase("HTTPS"))) {
                logger.log(Level.INFO, I18nUtil.getMsg("wsma.invalidinput") + " For protocol type input.");
                return;
            }
            SelectQuery selectQuery = new SelectQueryImpl(new Table("DNSServers"));
            selectQuery.addSelectColumn(new Column("DNSServers", "*"));
            if (IPAMAPIUtil.isNotNull(dnsServerAddress)) {
                Criteria criteria = new Criteria(new Column("DNSServers", "DNSServerAddress"), dnsServerAddress, 0);
                selectQuery.setCriteria(criteria);
                DataObject dataObject = DataAccess.get(selectQuery);
                if (dataObject != null && dataObject.size("DNSServers") > 0) {
                    Row existingRow = dataObject.getFirstRow("DNSServers");
                    if (existingRow != null) {
                        existingRow.set("AUTH_TYPE", authType);
                        existingRow.set("PROTOCOL_TYPE", protocol);
                        existingRow.set("PORT_NO", Integer.valueOf(portno));
                        existingRow.set("WINRM_MODE", winrmOption);
                        // The address column is not unique in this query, so only the first
                        // matching row is changed.
                        dataObject.updateRow(existingRow);
                    } else {
                        logger.log(Level.WARNING, "updateWindowsDNSWinRMCred() DNS server details are not found==> {0} ", dnsServerAddress);
                    }
                    if (dataObject != null) {
                        DataAccess.update(dataObject);
                    }
                }
            } else {
                logger.log(Level.WARNING, "updateWindowsDNSWinRMCred() DNS server address is mandatory for update WinRM option...");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred in updateWindowsDNSWinRMCred() ==>{0} ", e);
        }
    }

    /**
     * Sibling of executeDDIScriptForDNS for the record pass: credentials and WinRM are set up
     * once, then one getRecords command is built and run per zone and its records are stored
     * before the next zone. exitCode becomes 0 only after a zone succeeds; the first failing zone
     * returns 4 with the generic scan message.
     */
    private Map<String, Object> executeScriptForZones(HttpServletRequest request, Row dnsServerRow, List<String> zoneNames, String ddiOperation) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> commandMap = new HashMap<>();
        boolean isWinRMConfigured = false;
        boolean isDDIProcessIncremented = false;
        String dnsServerName = "" + dnsServerRow.get("DNSServerAddress");
        try {
            // The integrity gate runs before anything reaches the server, so a changed script
            // blocks every operation.
            if (isDNScriptFileModified()) {
                logger.log(Level.WARNING, "DNS  Script file has been modified. Skipping DNS filter operation Execution");
                result.put("error", "Message: " + "DNS Filter Script file has been modified.");
                result.put("exitCode", 4);
                return result;
            }
            // A fixed 3000 ms pause precedes every record pass.
            Thread.sleep(3000);
            if (dnsServerRow == null) {
                logger.log(Level.INFO, "getDNSCommand() Unable to retrieve DNS server row.");
                return result;
            }
            String authType = "" + dnsServerRow.get("AUTH_TYPE");
            String protocol = "" + dnsServerRow.get("PROTOCOL_TYPE");
            String port = "" + dnsServerRow.get("PORT_NO");
            String winrmOpt = "" + dnsServerRow.get("WINRM_MODE");
            Long domainID = (Long) dnsServerRow.get("DOMAIN_ID");
            // Host names are resolved to an address first; an unresolvable name ends with exitCode
            // 4.
            if (!CommonUtil.validateIP(dnsServerName)) {
                dnsServerName = NetUtilities.getIP(dnsServerName);
                if (IPAMAPIUtil.isNull(dnsServerName)) {
                    logger.log(Level.WARNING, "getDNSCommand():: Invalid DNS Server IP address.");
                    result.put("exitCode", 4);
                    return result;
                }
            }
            // Kerberos needs the server's host name, so the address is turned back into a DNS name
            // and that name is used for WinRM and the script.
            if (IPAMAPIUtil.isNotNull(authType) && authType.equalsIgnoreCase("kerberos")) {
                String resolvedDNS = NetUtilities.getDNSName(dnsServerName);
                if (!IPAMAPIUtil.isNotNull(resolvedDNS)) {
                    logger.log(Level.WARNING, "getDNSCommand():: Unable to resolve DNS name for Kerberos authentication.");
                    result.put("exitCode", 8);
                    result.put("error", I18nUtil.getMsg("opu.dhcp.WINRM_KERBEROS_ERROR_MSG", dnsServerName));
                    return result;
                }
                dnsServerName = resolvedDNS; // Update dnsServerName to the resolved DNS name
            }
            String[] adInfo = getWMILoginInfo(domainID);
            String userName = adInfo[0];
            String password = adInfo[1];
            String domainName = adInfo[2];
            String domainControllerName = adInfo[3];
            if (IPAMAPIUtil.isNull(userName) || IPAMAPIUtil.isNull(password)) {
                logger.log(Level.WARNING, "USERNAME & PASSWORD IS NULLLL, WE CANNOT SCAN THE MICROSOFT DNS SERVER :: {0}", new Object[]{dnsServerName});
                result.put("exitCode", 4);
                return result;
            }
            // Domain names without "./" are checked against the domain controller and the user
            // becomes user@domain; names containing it are allowed only when the
            // non_ad_dhcp_support property is "true".
            if (!domainName.contains("./")) {
                HashMap<String, String> resultMap = new ADComputer().validateDomainCredentials("" + dnsServerRow.get("DNSServerAddress"), domainControllerName, userName, password);
                // Only a result with a non-empty KEY other than SUCCESS and no ARGS counts as bad
                // credentials; a null map or any other shape lets the run continue.
                if ((resultMap != null) && !resultMap.get("KEY").equals("SUCCESS") && IPAMAPIUtil.isNotNull(resultMap.get("KEY")) && IPAMAPIUtil.isNull(resultMap.get("ARGS"))) {
                    logger.log(Level.INFO, "AD Domain credentials are incorrect.");
                    if (request != null) {
                        request.setAttribute("errorMessage", I18nUtil.getMsg("opu.views.AD_DOMAIN") + " " + I18nUtil.getMsg("jsp.credential.TestCredentialView.CredentialsAreInValid"));
                    }
                    result.put("exitCode", 4);
                    result.put("error", I18nUtil.getMsg("opu.views.AD_DOMAIN") + " " + I18nUtil.getMsg("jsp.credential.TestCredentialView.CredentialsAreInValid"));
                    return result;
                }
                userName = generateDomainUsername(domainName.trim(), userName.trim());
            } else {
                String isNonADSupported = OthersPropertyUtil.getInstance().getOthersProperty("non_ad_dhcp_support");
                if (IPAMAPIUtil.isNull(isNonADSupported) || !isNonADSupported.equalsIgnoreCase("true")) {
                    result.put("exitCode", 4);
                    result.put("error", I18nUtil.getMsg("opu.ipam.INVALID_DOMAIN_NAME"));
                    return result;
                }
                // Without an AD domain, Kerberos still needs a qualified name, so the local
                // machine's current domain is appended when one is found.
                if (authType.equalsIgnoreCase("Kerberos")) {
                    Properties prop = new ADComputer().getCurrentDomainDetails();
                    if (prop != null) {
                        String domain = (String) prop.get("DOMAIN");
                        if (IPAMAPIUtil.isNotNull(domain)) {
                            String dnUname = generateDomainUsername(domain, userName);
                            dnUname = IPAMAPIUtil.isNotNull(dnUname) ? dnUname : userName;
                            userName = dnUname;
                        }
                    }
                }
            }
            // When WinRM does not answer, Automatic or AlwaysON (any case) tries to enable it,
            // Manual fails with exitCode 8, and any other value fails with 8 and names the bad
            // option.
            isWinRMConfigured = OpUtilsWinRMManager.getInstance().checkWinRMServiceStatus(dnsServerName, userName, password, authType, protocol, port);
            if (!isWinRMConfigured) {
                if (IPAMAPIUtil.isNotNull(winrmOpt) && (winrmOpt.equalsIgnoreCase("Automatic") || winrmOpt.equalsIgnoreCase("AlwaysON"))) {
                    Map<String, String> winrmServiceResp = OpUtilsWinRMManager.getInstance().modifyWinRMService(dnsServerName, userName, password, "EnableWinRM", authType, protocol, port);
                    if (winrmServiceResp == null || !"0".equals(winrmServiceResp.get("exitCode"))) {
                        result.put("exitCode", 8);
                        result.put("error", I18nUtil.getMsg("opu.dhcp.WINRM_CONFIG_ERROR_MSG", dnsServerName));
                        return result;
                    } else {
                        // Every increment sets the flag, so the finally block decrements once and
                        // only when an increment happened.
                        OpUtilsWinRMManager.getInstance().incrementDDIProcessingCount(dnsServerName);
                        isDDIProcessIncremented = true;
                    }
                } else if (IPAMAPIUtil.isNotNull(winrmOpt) && (winrmOpt.equalsIgnoreCase("Manual"))) {
                    result.put("exitCode", 8);
                    result.put("error", I18nUtil.getMsg("opu.dhcp.WINRM_CONFIG_ERROR_MSG", dnsServerName));
                    return result;
                } else {
                    result.put("exitCode", 8);
                    result.put("error", "Invalid WinRM option configured: " + winrmOpt);
                    return result;
                }
            } else {
                OpUtilsWinRMManager.getInstance().incrementDDIProcessingCount(dnsServerName);
                isDDIProcessIncremented = true;
            }
            Long dnsServerId = Long.parseLong("" + dnsServerRow.get("DNSServerID"));
            if (zoneNames != null && !zoneNames.isEmpty()) {
                for (String zoneName : zoneNames) {
                    // The map is replaced for each zone, so the cleanup in finally uses the last
                    // zone's map.
                    commandMap = getDNSCommand(request, dnsServerName, zoneName, ddiOperation);
                    if (commandMap != null && IPAMAPIUtil.isNotNull("" + commandMap.get("command"))) {
                        commandMap.put("deviceName", dnsServerName);
                        commandMap.put("userName", userName);
                        commandMap.put("password", password);
                        commandMap.put("authType", authType);
                        commandMap.put("protocol", protocol);
                        commandMap.put("portno", port);
                        commandMap.put("winrmMode", winrmOpt);
                        // A timeout or a process start failure throws out of the loop and reaches
                        // the generic catch, which sets exitCode 4 without error text.
                        Map<String, Object> recordResult = executeScript(commandMap, DNS_TIMEOUT, ddiOperation);
                        if ((Integer) recordResult.get("exitCode") != 0) {
                            logger.log(Level.WARNING, "Error while executing script for DNS Server {0}: {1}", new Object[]{dnsServerName, recordResult.get("error")});
                            result.put("exitCode", 4);
                            result.put("error", I18nUtil.getMsg("errorcode.UNABLE_TO_SCAN_DNS_SERVER"));
                            return result;
                        }
                        result.put("exitCode", 0);
                        JSONArray dnsRecords = recordResult.get("data") != null ? (JSONArray) recordResult.get("data") : new JSONArray();
                        // Records are stored per zone as soon as that zone succeeds, so zones
                        // handled before a failure keep their refreshed records.
                        if ((dnsRecords != null) && (dnsRecords.length() > 0)) {
                            int recordsCount = addDNSRecords(dnsRecords, dnsServerId, zoneName);
                            DNSUtils.updateDNSRecordCount(dnsServerId, zoneName, recordsCount);
                        }
                    } else {
                        // Command is empty, return error immediately
                        if (commandMap != null && commandMap.get("error") != null) {
                            result.put("exitCode", 4);
                            result.put("error", commandMap.get("error"));
                        } else {
                            result.put("exitCode", 4);
                            result.put("error", "The command script is empty for zone: " + zoneName);
                        }
                        return result;
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred while processing zones for DNS Server {0}: {1}", new Object[]{dnsServerName, ex});
            result.put("exitCode", 4);
        } finally {
            // Runs on every exit path so the WinRM processing count stays balanced.
            if (isDDIProcessIncremented) {
                OpUtilsWinRMManager.getInstance().decrementDDIProcessingCount(dnsServerName);
            }
            // With Automatic mode WinRM is turned off again on a background thread after the run.
            // Early returns before a command was built leave the map empty, and "" + null gives
            // "null", so no disable is attempted then.
            if (IPAMAPIUtil.isNotNull("" + commandMap.get("winrmMode")) && ("Automatic".equalsIgnoreCase("" + commandMap.get("winrmMode")))) {
                Map<String, Object> finalCommandMap = commandMap;
                new Thread(() -> OpUtilsWinRMManager.getInstance().modifyWinRMService("" + finalCommandMap.get("deviceName"), "" + finalCommandMap.get("userName"), "" + finalCommandMap.get("password"), "DisableWinRM", "" + finalCommandMap.get("authType"), "" + finalCommandMap.get("protocol"), "" + finalCommandMap.get("portno"))).start();
            } else if (!commandMap.isEmpty()) {
                commandMap.clear();
            }
        }
        return result;
    }

    /**
     * Runs one DDI operation against one server. Steps in order: script-integrity gate, resolve
     * the address, load the domain credentials, check them, build the command, make sure WinRM
     * answers, run the script. exitCode 4 means input, credential or script failure, 8 means WinRM
     * or Kerberos trouble, and anything else is the script's own exit code. The early returns for
     * the integrity gate, an unresolved address or missing credentials set exitCode 4.
     */
    private Map<String, Object> executeDDIScriptForDNS(HttpServletRequest request, Row dnsServerRow, String zoneName, String ddiOperation) {
        Map<String, Object> result = new HashMap<>();
        Map<String, Object> commandMap = new HashMap<>();
        boolean isDDIProcessIncremented = false;
        String dnsServerName = "" + dnsServerRow.get("DNSServerAddress");
        try {
            // Same gate as the zone runner; a changed script returns 4 with a message and contacts
            // nothing.
            if (isDNScriptFileModified()) {
                logger.log(Level.WARNING, "DNS  Script file has been modified. Skipping DNS filter operation Execution");
                result.put("error", "Message: " + "DNS Filter Script file has been modified.");
                result.put("exitCode", 4);
                return result;
            }
            if (dnsServerRow == null) {
                logger.log(Level.INFO, "getDNSCommand() Unable to retrieve DNS server row.");
                return result;
            }
            String authType = "" + dnsServerRow.get("AUTH_TYPE");
            String protocol = "" + dnsServerRow.get("PROTOCOL_TYPE");
            String port = "" + dnsServerRow.get("PORT_NO");
            String winrmOpt = "" + dnsServerRow.get("WINRM_MODE");
            Long domainID = (Long) dnsServerRow.get("DOMAIN_ID");
            if (!CommonUtil.validateIP(dnsServerName)) {
                dnsServerName = NetUtilities.getIP(dnsServerName);
                if (IPAMAPIUtil.isNull(dnsServerName)) {
                    logger.log(Level.WARNING, "getDNSCommand():: Invalid DNS Server IP address.");
                    result.put("exitCode", 4);
                    return result;
                }
            }
            if (IPAMAPIUtil.isNotNull(authType) && authType.equalsIgnoreCase("kerberos")) {
                String resolvedDNS = NetUtilities.getDNSName(dnsServerName);
                if (!IPAMAPIUtil.isNotNull(resolvedDNS)) {
                    logger.log(Level.WARNING, "getDNSCommand():: Unable to resolve DNS name for Kerberos authentication.");
                    result.put("exitCode", 8);
                    result.put("error", I18nUtil.getMsg("opu.dhcp.WINRM_KERBEROS_ERROR_MSG", dnsServerName));
                    return result;
                }
                dnsServerName = resolvedDNS; // Update dnsServerName to the resolved DNS name
            }
            String[] adInfo = getWMILoginInfo(domainID);
            String userName = adInfo[0];
            String password = adInfo[1];
            String domainName = adInfo[2];
            String domainControllerName = adInfo[3];
            if (IPAMAPIUtil.isNull(userName) || IPAMAPIUtil.isNull(password)) {
                logger.log(Level.WARNING, "USERNAME & PASSWORD IS NULLLL, WE CANNOT SCAN THE MICROSOFT DNS SERVER :: {0}", new Object[]{dnsServerName});
                result.put("exitCode", 4);
                return result;
            }
            if (!domainName.contains("./")) {
                HashMap<String, String> resultMap = new ADComputer().validateDomainCredentials("" + dnsServerRow.get("DNSServerAddress"), domainControllerName, userName, password);
                if ((resultMap != null) && !resultMap.get("KEY").equals("SUCCESS") && IPAMAPIUtil.isNotNull(resultMap.get("KEY")) && IPAMAPIUtil.isNull(resultMap.get("ARGS"))) {
                    logger.log(Level.INFO, "AD Domain credentials are incorrect.");
                    if (request != null) {
                        request.setAttribute("errorMessage", I18nUtil.getMsg("opu.views.AD_DOMAIN") + " " + I18nUtil.getMsg("jsp.credential.TestCredentialView.CredentialsAreInValid"));
                    }
                    result.put("exitCode", 4);
                    result.put("error", I18nUtil.getMsg("opu.views.AD_DOMAIN") + " " + I18nUtil.getMsg("jsp.credential.TestCredentialView.CredentialsAreInValid"));
                    return result;
                }
                userName = generateDomainUsername(domainName.trim(), userName.trim());
            } else {
                String isNonADSupported = OthersPropertyUtil.getInstance().getOthersProperty("non_ad_dhcp_support");
                if (IPAMAPIUtil.isNull(isNonADSupported) || !isNonADSupported.equalsIgnoreCase("true")) {
                    result.put("exitCode", 4);
                    result.put("error", I18nUtil.getMsg("opu.ipam.INVALID_DOMAIN_NAME"));
                    return result;
                }
                if (authType.equalsIgnoreCase("Kerberos")) {
                    Properties prop = new ADComputer().getCurrentDomainDetails();
                    if (prop != null) {
                        String domain = (String) prop.get("DOMAIN");
                        if (IPAMAPIUtil.isNotNull(domain)) {
                            String dnUname = generateDomainUsername(domain, userName);
                            dnUname = IPAMAPIUtil.isNotNull(dnUname) ? dnUname : userName;
                            userName = dnUname;
                        }
                    }
                }
            }
            // The command is built before WinRM is touched, so invalid input returns an error
            // without enabling WinRM and without setting winrmMode, which also skips the disable
            // in finally.
            commandMap = getDNSCommand(request, dnsServerName, zoneName, ddiOperation);
            if (commandMap != null && IPAMAPIUtil.isNotNull("" + commandMap.get("command"))) {
                commandMap.put("deviceName", dnsServerName);
                commandMap.put("userName", userName);
                commandMap.put("password", password);
                commandMap.put("authType", authType);
                commandMap.put("protocol", protocol);
                commandMap.put("portno", port);
                commandMap.put("winrmMode", winrmOpt);
                // Each branch that runs the script first increments the processing count; the
                // failure branches only record exitCode 8 and an error.
                boolean isWinRMConfigured = OpUtilsWinRMManager.getInstance().checkWinRMServiceStatus(dnsServerName, userName, password, authType, protocol, port);
                if (isWinRMConfigured) {
                    OpUtilsWinRMManager.getInstance().incrementDDIProcessingCount(dnsServerName);
                    isDDIProcessIncremented = true;
                    // The result map is replaced by the script's own map, so exitCode becomes the
                    // process exit value and ErrorCode, ErrorId, Message and data come from its
                    // output.
                    result = executeScript(commandMap, DNS_TIMEOUT, ddiOperation);
                } else if (IPAMAPIUtil.isNotNull(winrmOpt) && (winrmOpt.equalsIgnoreCase("Automatic") || winrmOpt.equalsIgnoreCase("AlwaysON"))) {
                    Map<String, String> winrmServiceResp = OpUtilsWinRMManager.getInstance().modifyWinRMService(dnsServerName, userName, password, "EnableWinRM", authType, protocol, port);
                    if (winrmServiceResp == null || !"0".equals(winrmServiceResp.get("exitCode"))) {
                        result.put("exitCode", 8);
                        result.put("error", I18nUtil.getMsg("opu.dhcp.WINRM_CONFIG_ERROR_MSG", dnsServerName));
                    } else {
                        OpUtilsWinRMManager.getInstance().incrementDDIProcessingCount(dnsServerName);
                        isDDIProcessIncremented = true;
                        result = executeScript(commandMap, DNS_TIMEOUT, ddiOperation);
                    }
                } else if (IPAMAPIUtil.isNotNull(winrmOpt) && (winrmOpt.equalsIgnoreCase("Manual"))) {
                    result.put("exitCode", 8);
                    result.put("error", I18nUtil.getMsg("opu.dhcp.WINRM_CONFIG_ERROR_MSG", dnsServerName));
                } else {
                    result.put("exitCode", 8);
                    result.put("error", "Invalid WinRM option configured: " + winrmOpt);
                }
            } else {
                // If the command script is empty, return an error with an appropriate exitCode.
                if (commandMap != null && commandMap.get("error") != null) {
                    result.put("exitCode", 4);
                    result.put("error", commandMap.get("error"));
                } else {
                    result.put("exitCode", 4);
                    result.put("error", "The command script is empty.");
                }
            }
        } catch (ScriptExecutionException ex) {
            logger.log(Level.INFO, "DNSActions::executeScriptLocally:: ScriptExecutionException occured:{0}", ex);
            result.put("exitCode", 4);
        } catch (TimeoutException tex) {
            logger.log(Level.INFO, "DNSActions::executeScriptLocally:: TimeoutException occured:{0}", tex);
            result.put("exitCode", 4);
        } catch (Exception ex) {
            logger.log(Level.INFO, "DNSActions::executeScriptLocally:: Exception occured:{0}", ex);
            result.put("exitCode", 4);
            ex.printStackTrace();
        } finally {
            if (isDDIProcessIncremented) {
                OpUtilsWinRMManager.getInstance().decrementDDIProcessingCount(dnsServerName);
            }
            // Same cleanup rule as the zone runner: only Automatic mode disables WinRM afterwards,
            // on a separate thread so the caller does not wait.
            if (IPAMAPIUtil.isNotNull("" + commandMap.get("winrmMode")) && ("Automatic".equalsIgnoreCase("" + commandMap.get("winrmMode")))) {
                Map<String, Object> finalCommandMap = commandMap;
                new Thread(() -> OpUtilsWinRMManager.getInstance().modifyWinRMService("" + finalCommandMap.get("deviceName"), "" + finalCommandMap.get("userName"), "" + finalCommandMap.get("password"), "DisableWinRM", "" + finalCommandMap.get("authType"), "" + finalCommandMap.get("protocol"), "" + finalCommandMap.get("portno"))).start();
            } else if (!commandMap.isEmpty()) {
                commandMap.clear();
            }
        }
        return result;
    }

    /**
     * Builds the JSON list of cmdlet steps (Method, Action, Params, GetOptions and so on) for one
     * operation and returns it Base64-encoded under "command". Invalid input returns a map holding
     * only "error" or an empty map. An operation matching no branch leaves the JSON null, encoding
     * it throws, and the catch returns an empty map.
     */
    private Map<String, Object> getDNSCommand(HttpServletRequest request, String dnsServerName, String zoneNameForRecords, String ddiOperation) {
        Map<String, Object> result = new HashMap<>();
        try {
            String jsonString = null;
            // addDNSZones calls getBoolean on IsReverseLookupZone, IsPaused and IsDsIntegrated, so
            // dropping any of these options makes every zone sync fail.
            if (IPAMAPIUtil.isNotNull(ddiOperation) && (ddiOperation.equals(DNS_GET_ZONE_DETAILS))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Method", "Get-DnsServerZone");
                jsonObject.put("Action", "GET");
                JSONArray getOptions = new JSONArray();
                getOptions.put("ZoneName");
                getOptions.put("ZoneType");
                getOptions.put("IsDsIntegrated");
                getOptions.put("IsReverseLookupZone");
                getOptions.put("IsSigned");
                getOptions.put("IsPaused");
                getOptions.put("DynamicUpdate");
                jsonObject.put("GetOptions", getOptions);
                // The script expects a list of steps, so even a single step is wrapped in an
                // array.
                jsonString = "[" + jsonObject.toString() + "]";
            } else if (IPAMAPIUtil.isNotNull(ddiOperation) && (ddiOperation.equals(DNS_ADD_ZONE))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Method", "Add-DnsServerPrimaryZone");
                jsonObject.put("Action", "ADD");
                String zoneType = request.getParameter("zoneType");
                String zoneCategory = request.getParameter("zoneCategory");
                String zoneName = request.getParameter("zoneName");
                if (IPAMAPIUtil.isNull(zoneType) || IPAMAPIUtil.isNull(zoneCategory)) {
                    logger.log(Level.WARNING, "getDNSCommand():: Required parameters for adding DNS zone are missing.");
                    result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.dns.ZONE_TYPE")));
                    return result;
                }
                // zoneType must be lowercase primary, secondary or stub to pass, so the
                // case-insensitive tests below only ever see those spellings.
                if (!validateParam("zoneType", zoneType)) {
                    logger.log(Level.WARNING, "getDNSCommand():: Validation failed for zoneType: " + zoneType);
                    result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.dns.ZONE_TYPE")));
                    return result;
                }
                if (!validateParam("zoneCategory", zoneCategory)) {
                    logger.log(Level.WARNING, "getDNSCommand():: Validation failed for zoneCategory: " + zoneCategory);
                    result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.zone.category")));
                    return result;
                }
                if (IPAMAPIUtil.isNull(zoneName) || !validateParam("zoneName", zoneName)) {
                    logger.log(Level.WARNING, "getDNSCommand():: Invalid or missing zoneName.");
                    result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.dns.ZONE_NAME")));
                    return result;
                }
                JSONObject params = new JSONObject();
                params.put("ComputerName", dnsServerName);
                // Forward zones use the zone name itself as the file name; the reverse branch
                // below replaces it with name plus .dns, for example 1.168.192.in-addr.arpa.dns.
                params.put("ZoneFile", zoneName);
                if ("forwardLookUp".equalsIgnoreCase(zoneCategory)) {
                    params.put("Name", zoneName);
                } else if ("reverseLookUp".equalsIgnoreCase(zoneCategory) || "ipv6reverseLookUp".equalsIgnoreCase(zoneCategory)) {
                    if (IPAMAPIUtil.isNull(zoneName)) {
                        logger.log(Level.WARNING, "zoneName is mandatory for Reverse zones.");
                        result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.dns.ZONE_NAME")));
                        return result;
                    }
                    params.put("ZoneFile", zoneName + ".dns");
                    params.put("Name", zoneName);
                }
                // Secondary and stub zones switch to their own cmdlets and take an optional
                // comma-separated master list, every entry of which must be an IPv4 or IPv6
                // address.
                if (zoneType.equalsIgnoreCase("Secondary") || zoneType.equalsIgnoreCase("Stub")) {
                    if (zoneType.equalsIgnoreCase("Secondary")) {
                        jsonObject.put("Method", "Add-DnsServerSecondaryZone");
                    } else {
                        jsonObject.put("Method", "Add-DnsServerStubZone");
                    }
                    String masterServerParam = request.getParameter("masterServer");
                    if (IPAMAPIUtil.isNotNull(masterServerParam)) {
                        if (!validateParam("masterServer", masterServerParam)) {
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.zone.masterServers")));
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for Master Server IP: " + masterServerParam);
                            return result;
                        }

                        String[] masterServer = masterServerParam.split(",");
                        JSONArray masterServers = new JSONArray();
                        for (String server : masterServer) {
                            masterServers.put(server);
                        }
                        if (masterServers.length() <= 0) {
                            logger.log(Level.WARNING, "getDNSCommand():: Master Server Mandatory.");
                            return result;
                        }
                        params.put("MasterServers", masterServers);
                    }
                }
                jsonObject.put("Params", params);
                jsonString = "[" + jsonObject.toString() + "]";
            } else if (IPAMAPIUtil.isNotNull(ddiOperation) && (ddiOperation.equals(DNS_GET_RECORDS))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Method", "Get-DnsServerResourceRecord");
                jsonObject.put("Action", "GET");
                JSONObject params = new JSONObject();
                params.put("ZoneName", zoneNameForRecords);
                jsonObject.put("Params", params);
                jsonString = "[" + jsonObject.toString() + "]";
            } else if (IPAMAPIUtil.isNotNull(ddiOperation) && (ddiOperation.equals(DNS_DELETE_ZONE))) {
                String zoneName = request.getParameter("zoneName");
                if (IPAMAPIUtil.isNull(zoneName) || !validateParam("zoneName", zoneName)) {
                    logger.log(Level.WARNING, "getDNSCommand():: Invalid or missing zoneName.");
                    result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.dns.ZONE_NAME")));
                    return result;
                }
                JSONObject deleteZone = new JSONObject();
                deleteZone.put("Method", "Remove-DnsServerZone");
                deleteZone.put("Action", "DELETE");
                JSONObject params = new JSONObject();
                params.put("Name", zoneName);
                // Force is sent so the removal does not wait for a confirmation prompt.
                params.put("Force", true);
                deleteZone.put("Params", params);
                jsonString = "[" + deleteZone.toString() + "]";
            } else if (IPAMAPIUtil.isNotNull(ddiOperation) && (ddiOperation.equals(DNS_UPDATE_ZONE))) {
                JSONArray jsonArray = new JSONArray();
                String conversionType = request.getParameter("conversionType");
                String convertZoneType = request.getParameter("convertZoneType");
                String zoneName = request.getParameter("zoneName");
                String zoneFile = request.getParameter("zoneFile");
                String replicationScope = request.getParameter("replicationScope");
                String SecureSecondaries = request.getParameter("SecureSecondaries");
                String SecondaryServers = request.getParameter("SecondaryServers");
                String notify = request.getParameter("Notify");
                String notifyServers = request.getParameter("notifyServers");
                // Conversion runs only when both parameters are present; a failed validation
                // returns an empty map, which the runner reports as an empty command.
                if (IPAMAPIUtil.isNotNull(conversionType) && IPAMAPIUtil.isNotNull(convertZoneType)) {
                    if (IPAMAPIUtil.isNotNull(conversionType) && (!validateParam("conversionType", conversionType))) {
                        logger.log(Level.WARNING, "getDNSCommand():: Validation failed for conversionType: " + conversionType);
                        return result;
                    }
                    if (IPAMAPIUtil.isNotNull(convertZoneType) && (!validateParam("convertZoneType", convertZoneType))) {
                        logger.log(Level.WARNING, "getDNSCommand():: Validation failed for convertZoneType: " + convertZoneType);
                        return result;
                    }
                    JSONObject conversionObject = new JSONObject();
                    conversionObject.put("Action", "CONVERT");
                    JSONObject conversionParams = new JSONObject();
                    conversionParams.put("Name", zoneName);

                    if (convertZoneType.equalsIgnoreCase("Primary")) {
                        conversionObject.put("Method", "ConvertTo-DnsServerPrimaryZone");
                        // Only a conversion to AD storage carries ReplicationScope; a conversion
                        // to file carries ZoneFile below instead.
                        if (conversionType.equalsIgnoreCase("ConvertToAD")) {
                            if (IPAMAPIUtil.isNotNull(replicationScope) && (!validateParam("replicationScope", replicationScope))) {
                                logger.log(Level.WARNING, "getDNSCommand():: Validation failed for replicationScope: " + replicationScope);
                                return result;
                            }
                            conversionParams.put("ReplicationScope", replicationScope);
                        }
                    } else if (convertZoneType.equalsIgnoreCase("Secondary")) {
                        conversionObject.put("Method", "ConvertTo-DnsServerSecondaryZone");
                    }
                    if (conversionType.equalsIgnoreCase("ConvertToFile")) {
                        conversionParams.put("ZoneFile", zoneName);
                    }
                    conversionParams.put("Force", true);
                    conversionObject.put("Params", conversionParams);
                    jsonArray.put(conversionObject);
                }

                // DynamicUpdate
                if (convertZoneType.equalsIgnoreCase("Primary")) {
                    JSONObject dynamicUpdateObject = new JSONObject();
                    dynamicUpdateObject.put("Method", "Set-DnsServerPrimaryZone");
                    dynamicUpdateObject.put("Action", "UPDATE");
                    JSONObject dynamicParams = new JSONObject();
                    dynamicParams.put("Name", zoneName);
                    String dynamicUpdate = request.getParameter("dynamicUpdate");
                    if (dynamicUpdate != null && !dynamicUpdate.isEmpty()) {
                        dynamicParams.put("DynamicUpdate", dynamicUpdate);
                        dynamicUpdateObject.put("Params", dynamicParams);
                        jsonArray.put(dynamicUpdateObject);
                    }

                    // Replication scope and zone file are alternatives; when both are sent only
                    // the replication scope step is added.
                    if (replicationScope != null && !replicationScope.isEmpty()) {
                        JSONObject replicationScopeObject = new JSONObject();
                        replicationScopeObject.put("Method", "Set-DnsServerPrimaryZone");
                        replicationScopeObject.put("Action", "UPDATE");
                        JSONObject replicationScopeParams = new JSONObject();
                        replicationScopeParams.put("Name", zoneName);
                        replicationScopeParams.put("ReplicationScope", replicationScope);
                        String directoryPartitionName = request.getParameter("DirectoryPartitionName");
                        if (IPAMAPIUtil.isNotNull(directoryPartitionName)) {
                            replicationScopeParams.put("DirectoryPartitionName", directoryPartitionName);
                        }
                        replicationScopeObject.put("Params", replicationScopeParams);
                        jsonArray.put(replicationScopeObject);
                    } else if (zoneFile != null && !zoneFile.isEmpty()) {
                        JSONObject zoneFileObject = new JSONObject();
                        zoneFileObject.put("Method", "Set-DnsServerPrimaryZone");
                        zoneFileObject.put("Action", "UPDATE");
                        JSONObject zoneFileParams = new JSONObject();
                        zoneFileParams.put("Name", zoneName);
                        if (zoneFile != null && !zoneFile.isEmpty()) {
                            zoneFileParams.put("ZoneFile", zoneFile);
                        }
                        zoneFileObject.put("Params", zoneFileParams);
                        jsonArray.put(zoneFileObject);
                    }
                    JSONObject scavengingObject = new JSONObject();
                    scavengingObject.put("Method", "Set-DnsServerZoneAging");
                    scavengingObject.put("Action", "UPDATE");
                    JSONObject scavengingParams = new JSONObject();
                    scavengingParams.put("Name", zoneName);
                    // Aging defaults to false when absent; when true both intervals must be
                    // numeric seconds, for example 604800 becomes 7:0:0:0, and a missing value
                    // throws and empties the result.
                    scavengingParams.put("Aging", Boolean.parseBoolean(request.getParameter("aging")));
                    if (scavengingParams.getBoolean("Aging")) {
                        scavengingParams.put("RefreshInterval", secondsToTimeSpanString(request.getParameter("refreshInterval")));
                        scavengingParams.put("NoRefreshInterval", secondsToTimeSpanString(request.getParameter("noRefreshInterval")));
                    }
                    scavengingObject.put("Params", scavengingParams);
                    jsonArray.put(scavengingObject);

                    JSONObject params = new JSONObject();
                    String recordName = "SOA";
                    if (zoneName != null) {
                        params.put("ZoneName", zoneName);
                    }
                    if (recordName != null) {
                        params.put("RRType", recordName);
                    }

                    // Secure Secondaries and Notify
                    if (SecureSecondaries == null) {
                        SecureSecondaries = "NoTransfer";
                    }
                    if (SecureSecondaries != null) {
                        JSONObject secureSecondariesObject = new JSONObject();
                        secureSecondariesObject.put("Method", "Set-DnsServerPrimaryZone");
                        secureSecondariesObject.put("Action", "UPDATE");
                        JSONObject secureSecondariesParams = new JSONObject();
                        secureSecondariesParams.put("Name", zoneName);
                        secureSecondariesParams.put("SecureSecondaries", SecureSecondaries);
                        if (SecondaryServers != null && !SecondaryServers.isEmpty()) {
                            if (!validateParam("SecondaryServers", SecondaryServers)) {
                                logger.log(Level.WARNING, "getDNSCommand():: Validation failed for SecureSecondaries (IP List): " + SecondaryServers);
                                result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.zone.secondaryServers")));
                                return result;
                            }
                            JSONArray secondaryServersArray = new JSONArray();
                            for (String server : SecondaryServers.split(",")) {
                                secondaryServersArray.put(server.trim());
                            }
                            secureSecondariesParams.put("SecondaryServers", secondaryServersArray);
                        }
                        secureSecondariesObject.put("Params", secureSecondariesParams);
                        jsonArray.put(secureSecondariesObject);
                        // The notify step is added only when Notify was sent; its server list,
                        // like the secondaries list, must be comma-separated IP addresses.
                        if (notify != null) {
                            JSONObject notifyObject = new JSONObject();
                            notifyObject.put("Method", "Set-DnsServerPrimaryZone");
                            notifyObject.put("Action", "UPDATE");
                            JSONObject notifyParams = new JSONObject();
                            notifyParams.put("Name", zoneName);
                            notifyParams.put("Notify", notify);
                            if (notifyServers != null && !notifyServers.isEmpty()) {
                                if (!validateParam("notifyServers", notifyServers)) {
                                    logger.log(Level.WARNING, "getDNSCommand():: Validation failed for notifyServers (IP List): " + notifyServers);
                                    result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.zone.notifyServers")));
                                    return result;
                                }
                                JSONArray notifyServersArray = new JSONArray();
                                for (String server : notifyServers.split(",")) {
                                    notifyServersArray.put(server.trim());
                                }
                                notifyParams.put("NotifyServers", notifyServersArray);
                            }
                            notifyObject.put("Params", notifyParams);
                            jsonArray.put(notifyObject);
                        }
                    }

                    JSONObject updateProps = new JSONObject();
                    String primaryServer = request.getParameter("primaryServer");
                    String responsiblePerson = request.getParameter("responsiblePerson");
                    String serialNumber = request.getParameter("serialNumber");
                    String refreshInterval = request.getParameter("soaRefreshInterval");
                    String retryDelay = request.getParameter("retryDelay");
                    String expireLimit = request.getParameter("expireLimit");
                    String minimumTTL = request.getParameter("minimumTTL");
                    // Only the SOA fields present in the request are sent, so omitted fields keep
                    // their server values.
                    if (primaryServer != null) {
                        updateProps.put("PrimaryServer", primaryServer);
                    }
                    if (responsiblePerson != null) {
                        responsiblePerson = responsiblePerson.trim().replace('@', '.');
                        if (!validateParam("responsiblePerson", responsiblePerson)) {
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for responsiblePerson (IP List): " + responsiblePerson);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.zone.responsible.person")));
                            return result;
                        }
                        updateProps.put("ResponsiblePerson", responsiblePerson);
                    }
                    if (serialNumber != null) {
                        // A non-numeric serial number throws here, which empties the whole result
                        // through the catch.
                        updateProps.put("SerialNumber", Long.parseLong(serialNumber));
                    }
                    if (refreshInterval != null) {
                        // An interval that is not a number converts to null, and org.json drops a
                        // key put with null, so that field is left out.
                        updateProps.put("RefreshInterval", secondsToTimeJSON(refreshInterval));
                    }
                    if (retryDelay != null) {
                        updateProps.put("RetryDelay", secondsToTimeJSON(retryDelay));
                    }
                    if (expireLimit != null) {
                        updateProps.put("ExpireLimit", secondsToTimeJSON(expireLimit));
                    }
                    if (minimumTTL != null) {
                        updateProps.put("MinimumTimeToLive", secondsToTimeJSON(minimumTTL));
                    }
                    // A single step reads the zone's SOA record and applies UpdateProperties
                    // through NextMethod; it carries no Action key.
                    JSONObject updateSOA = new JSONObject();
                    updateSOA.put("Method", "Get-DnsServerResourceRecord");
                    updateSOA.put("Params", params);
                    updateSOA.put("NextMethod", "Set-DnsServerResourceRecord");
                    updateSOA.put("UpdateProperties", updateProps);
                    jsonArray.put(updateSOA);

                    // Name Servers
                    String nsParam = request.getParameter("nameServers");
                    // Each comma-separated entry becomes its own NS add at the zone apex (@),
                    // trimmed.
                    if (IPAMAPIUtil.isNotNull(nsParam)) {
                        String[] nsList = nsParam.split(",");
                        for (String ns : nsList) {
                            if (IPAMAPIUtil.isNotNull(ns)) {
                                JSONObject nsObject = new JSONObject();
                                nsObject.put("Method", "Add-DnsServerResourceRecord");
                                nsObject.put("Action", "ADD");
                                JSONObject nsParams = new JSONObject();
                                nsParams.put("ZoneName", zoneName);
                                nsParams.put("Name", "@");
                                nsParams.put("NameServer", ns.trim());
                                nsParams.put("NS", true);
                                nsObject.put("Params", nsParams);
                                jsonArray.put(nsObject);
                            }
                        }
                    }
                }
                jsonString = jsonArray.toString();
            }

            // Separate from the chain above; only an operation that matched none of the first five
            // branches can match here.
            if (IPAMAPIUtil.isNotNull(ddiOperation) && (ddiOperation.equals(DNS_GET_ZONE_CONFIG))) {
                JSONArray jsonArray = new JSONArray();
                String zoneName = request.getParameter("zoneName");
                if (IPAMAPIUtil.isNull(zoneName) || !validateParam("zoneName", zoneName)) {
                    logger.log(Level.WARNING, "getDNSCommand():: Zone Name is null or empty.");
                    result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.dns.ZONE_NAME")));
                    return result;
                }

                // Zone Config Object (Method 1)
                JSONObject zoneObject = new JSONObject();
                zoneObject.put("Method", "Get-DnsServerZone");
                zoneObject.put("Action", "GET-MULTIPLE");
                JSONObject zoneParams = new JSONObject();
                zoneParams.put("Name", zoneName);
                zoneObject.put("Params", zoneParams);
                JSONArray zoneGetOptions = new JSONArray();
                zoneGetOptions.put("ZoneName");
                zoneGetOptions.put("ZoneType");
                zoneGetOptions.put("IsDsIntegrated");
                zoneGetOptions.put("DynamicUpdate");
                zoneGetOptions.put("DirectoryPartitionName");
                zoneGetOptions.put("ReplicationScope");
                zoneGetOptions.put("ZoneFile");
                zoneGetOptions.put("MasterServers");
                zoneGetOptions.put("SecureSecondaries");
                zoneGetOptions.put("SecondaryServers");
                zoneGetOptions.put("Notify");
                zoneGetOptions.put("NotifyServers");
                zoneObject.put("GetOptions", zoneGetOptions);
                // For zones whose ZoneType is not Primary this condition lists the aging and
                // transfer queries to skip, which is why the config parser checks for each key
                // before reading it.
                JSONArray checkConditions = new JSONArray();
                JSONObject primaryCond = new JSONObject();
                primaryCond.put("Key", "ZoneType");
                primaryCond.put("Value", "Primary");
                primaryCond.put("Compare", "NotEqual");
                JSONArray primarySkip = new JSONArray();
                primarySkip.put("Get-DnsServerZoneAging");
                primarySkip.put("Get-DnsServerZoneTransfer");
                primaryCond.put("SkipMethods", primarySkip);
                checkConditions.put(primaryCond);
                zoneObject.put("CheckCondition", checkConditions);
                jsonArray.put(zoneObject);

                // SOA record object (Method 2)
                JSONObject soaObject = new JSONObject();
                soaObject.put("Method", "Get-DnsServerResourceRecord");
                soaObject.put("Action", "GET-MULTIPLE");
                JSONObject soaParams = new JSONObject();
                soaParams.put("ZoneName", zoneName);
                soaParams.put("RRType", "SOA");
                soaObject.put("Params", soaParams);
                // Expanding RecordData returns the SOA fields at the top level, which the config
                // parser relies on when it tests for PrimaryServer and SerialNumber.
                soaObject.put("ExpandProperty", "RecordData");
                JSONArray soaGetOptions = new JSONArray();
                soaGetOptions.put("PrimaryServer");
                soaGetOptions.put("ResponsiblePerson");
                soaGetOptions.put("SerialNumber");
                soaGetOptions.put("RefreshInterval");
                soaGetOptions.put("RetryDelay");
                soaGetOptions.put("ExpireLimit");
                soaGetOptions.put("MinimumTimeToLive");
                soaObject.put("GetOptions", soaGetOptions);
                jsonArray.put(soaObject);

                // NS record object (Method 3)
                JSONObject nsObject = new JSONObject();
                JSONObject nsParams = new JSONObject();
                nsParams.put("ZoneName", zoneName);
                nsParams.put("RRType", "NS");
                nsObject.put("Params", nsParams);
                nsObject.put("ExpandProperty", "RecordData");
                nsObject.put("Method", "Get-DnsServerResourceRecord");
                nsObject.put("Action", "GET-MULTIPLE");
                JSONArray nsGetOptions = new JSONArray();
                nsGetOptions.put("NameServer");
                nsObject.put("GetOptions", nsGetOptions);
                jsonArray.put(nsObject);

                //Scavenging object (Method 4)
                JSONObject scavengingObject = new JSONObject();
                scavengingObject.put("Method", "Get-DnsServerZoneAging");
                scavengingObject.put("Action", "GET-MULTIPLE");
                JSONObject scavengingParams = new JSONObject();
                scavengingParams.put("Name", zoneName);
                scavengingObject.put("Params", scavengingParams);
                JSONArray scavengingGetOptions = new JSONArray();
                scavengingGetOptions.put("ZoneName");
                scavengingGetOptions.put("AgingEnabled");
                scavengingGetOptions.put("NoRefreshInterval");
                scavengingGetOptions.put("RefreshInterval");
                scavengingObject.put("GetOptions", scavengingGetOptions);
                jsonArray.put(scavengingObject);
                jsonString = jsonArray.toString();
            } else if (IPAMAPIUtil.isNotNull(ddiOperation) && (ddiOperation.equals(DNS_ADD_RECORD))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Action", "ADD");
                String recordType = request.getParameter("recordType");
                String recordName = request.getParameter("recordName");
                String zoneName = request.getParameter("zoneName");
                // A record name is optional and is checked only when given.
                if (IPAMAPIUtil.isNotNull(recordName) && (!validateParam("hostName", recordName))) {
                    logger.log(Level.WARNING, "getDNSCommand():: Validation failed for recordName: " + recordName);
                    result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.zone.recordName")));
                    return result;
                }
                if (IPAMAPIUtil.isNotNull(zoneName) && (!validateParam("zoneName", zoneName))) {
                    logger.log(Level.WARNING, "getDNSCommand():: Validation failed for zoneName: " + zoneName);
                    result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.dns.ZONE_NAME")));
                    return result;
                }
                JSONObject params = new JSONObject();
                params.put("ZoneName", zoneName);
                params.put("Name", recordName);
                String ipAddress = request.getParameter("ipAddress");
                String aliasName = request.getParameter("aliasName");
                String hostName = request.getParameter("hostName");
                String hostIP = request.getParameter("hostIP");
                String fqdnTarget = request.getParameter("fqdnForTargetHost");
                String mxPriority = request.getParameter("mxPriority");
                String service = request.getParameter("service");
                String protocol = request.getParameter("protocol");
                String priority = request.getParameter("priority");
                String weight = request.getParameter("weight");
                String portNum = request.getParameter("portNum");
                String hostOfferingService = request.getParameter("hostOfferingService");
                String isPTRAssociatedStr = request.getParameter("isPTRAssociated");
                String isAgingEnabledStr = request.getParameter("isAgingEnabled");

                // Invalid flag text returns an empty map with no error key.
                if (IPAMAPIUtil.isNotNull(isPTRAssociatedStr) && (!validateParam("isPTRAssociated", isPTRAssociatedStr))) {
                    logger.log(Level.WARNING, "getDNSCommand():: Validation failed for isPTRAssociated: " + isPTRAssociatedStr);
                    return result;
                }
                if (IPAMAPIUtil.isNotNull(isAgingEnabledStr) && (!validateParam("isAgingEnabled", isAgingEnabledStr))) {
                    logger.log(Level.WARNING, "getDNSCommand():: Validation failed for isAgingEnabled: " + isAgingEnabledStr);
                    return result;
                }
                boolean isPTRAssociated = false;
                if (IPAMAPIUtil.isNotNull(isPTRAssociatedStr)) {
                    isPTRAssociated = Boolean.parseBoolean(isPTRAssociatedStr);
                }

                // Matching ignores case, so cname works as well as CNAME; a missing recordType
                // throws and ends in an empty result.
                switch (recordType.toUpperCase()) {
                    case "A":
                        if (IPAMAPIUtil.isNull(ipAddress)) {
                            logger.log(Level.WARNING, "getDNSCommand():: ipAddresss is mandatory for A record.");
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("IPAddress")));
                            return result;

                        }
                        if (!validateParam("hostIP", ipAddress)) {
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("IPAddress")));
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for A record ipAddress: " + ipAddress);
                            return result;
                        }
                        jsonObject.put("Method", "Add-DnsServerResourceRecordA");
                        params.put("IPv4Address", ipAddress);
                        // A reverse record is requested only when the flag parsed as true.
                        if (IPAMAPIUtil.isNotNull(isPTRAssociatedStr) && isPTRAssociated) {
                            params.put("CreatePtr", true);
                        }
                        break;
                    case "AAAA":
                        if (IPAMAPIUtil.isNull(ipAddress)) {
                            logger.log(Level.WARNING, "getDNSCommand():: ipAddresss is mandatory for AAAA record.");
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("IPAddress")));
                            return result;

                        }
                        if (!validateParam("hostIP", ipAddress)) {
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for AAAA record ipAddress: " + ipAddress);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("IPAddress")));
                            return result;
                        }
                        jsonObject.put("Method", "Add-DnsServerResourceRecordAAAA");
                        params.put("IPv6Address", ipAddress);
                        if (IPAMAPIUtil.isNotNull(isPTRAssociatedStr) && isPTRAssociated) {
                            params.put("CreatePtr", true);
                        }
                        break;
                    case "CNAME":
                        if (IPAMAPIUtil.isNull(aliasName)) {
                            logger.log(Level.WARNING, "getDNSCommand():: aliasName is mandatory for CNAME record.");
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", "aliasName"));
                            return result;
                        }
                        if (!validateParam("hostName", aliasName)) {
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for CNAME aliasName: " + aliasName);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.views.ALIAS_NAME")));
                            return result;

                        }
                        // validateParam passes a missing value, so a CNAME without a target passes
                        // this check and HostNameAlias is left out of Params.
                        if (!validateParam("fqdnForTargetHost", fqdnTarget)) {
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for Fully Qualified Domain Name for Target Host : " + fqdnTarget);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.fqdn.name.target.host")));
                            return result;
                        }
                        jsonObject.put("Method", "Add-DnsServerResourceRecordCName");
                        params.put("HostNameAlias", fqdnTarget);
                        // Name is overwritten with the alias, replacing the recordName set
                        // earlier.
                        params.put("Name", aliasName);
                        break;
                    case "MX":
                        if (IPAMAPIUtil.isNull(mxPriority) || IPAMAPIUtil.isNull(fqdnTarget)) {
                            logger.log(Level.WARNING, "getDNSCommand():: mxPriority and fqdnForTargetHost are mandatory for MX record.");
                            return result;
                        }
                        if (!validateParam("mxPriority", mxPriority)) {
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for MX mxPriority: " + mxPriority);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.zone.mxPriority")));
                            return result;
                        }
                        if (!validateParam("fqdnForTargetHost", fqdnTarget)) {
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for MX Fully Qualified Domain Name for Mail Server: " + fqdnTarget);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.fqdn.name.mxServer")));
                            return result;
                        }
                        if (IPAMAPIUtil.isNotNull(hostName) && (!validateParam("hostName", hostName))) {
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for MX hostName: " + hostName);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.zone.host.or.childDomain")));
                            return result;
                        }
                        jsonObject.put("Method", "Add-DnsServerResourceRecordMX");
                        // Without a host name the record is placed at the zone apex, @.
                        if (hostName == null) {
                            hostName = "@";
                        }
                        params.put("Name", hostName);
                        params.put("Preference", Integer.parseInt(mxPriority));
                        params.put("MailExchange", fqdnTarget);
                        break;
                    case "NS":
                        if (IPAMAPIUtil.isNull(fqdnTarget)) {
                            logger.log(Level.WARNING, "getDNSCommand():: fqdnForTargetHost is mandatory for NS record.");
                            return result;
                        }
                        if (!validateParam("fqdnForTargetHost", fqdnTarget)) {
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for NS fqdnForTargetHost: " + fqdnTarget);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.fqdn.name.target.host")));
                            return result;
                        }
                        if (IPAMAPIUtil.isNotNull(hostName) && (!validateParam("hostName", hostName))) {
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for NS hostName: " + hostName);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("Testmailhost")));
                            return result;
                        }
                        jsonObject.put("Method", "Add-DnsServerResourceRecord");
                        params.put("NameServer", fqdnTarget);
                        if (hostName == null) {
                            hostName = "@";
                        }
                        params.put("Name", hostName);
                        params.put("NS", true);
                        break;
                    case "PTR":
                        if (IPAMAPIUtil.isNull(zoneName) || IPAMAPIUtil.isNull(hostIP) || IPAMAPIUtil.isNull(hostName)) {
                            logger.log(Level.WARNING, "getDNSCommand():: zoneName, hostIP (host part), and hostName (Target FQDN) are mandatory for PTR record.");
                            return result;

                        }
                        if (!validateParam("hostName", hostIP)) {
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for PTR hostIP (host part): " + hostIP);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("IPAddress")));
                            return result;
                        }
                        if (!validateParam("hostName", hostName)) {
                            logger.log(Level.WARNING, "getDNSCommand():: Validation failed for PTR Target FQDN: " + hostName);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("Testmailhost")));
                            return result;
                        }
                        jsonObject.put("Method", "Add-DnsServerResourceRecordPtr");
                        hostIP = extractHostSegmentForPtr(hostIP, zoneName);
                        params.put("ZoneName", zoneName);
                        params.put("Name", hostIP);
                        params.put("PtrDomainName", hostName);
                        break;
                    case "SRV":
                        if (IPAMAPIUtil.isNull(service) || IPAMAPIUtil.isNull(protocol) || IPAMAPIUtil.isNull(priority)
                                || IPAMAPIUtil.isNull(weight) || IPAMAPIUtil.isNull(portNum)) {
                            logger.log(Level.WARNING, "getDNSCommand():: service, protocol, priority, weight, and portNum are mandatory for SRV record.");
                            return result;
                        }
                        jsonObject.put("Method", "Add-DnsServerResourceRecord");
                        // Adds the leading underscores that SRV names need, so ldap and tcp become
                        // _ldap._tcp.
                        if (!service.startsWith("_")) {
                            service = "_" + service;
                        }
                        if (!protocol.startsWith("_")) {
                            protocol = "_" + protocol;
                        }
                        params.put("Name", service + "." + protocol);
                        if (IPAMAPIUtil.isNotNull(hostOfferingService)) {
                            params.put("DomainName", hostOfferingService);
                        }
                        // Priority and weight accept 0 to 65535 and the port 1 to 65535, checked
                        // before parsing so out-of-range text never reaches Integer.parseInt.
                        if (!validateInteger(priority, 0, 65535)) {
                            logger.log(Level.WARNING, "Invalid priority value: " + priority);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.dns.priority")));
                            return result;
                        }
                        if (!validateInteger(weight, 0, 65535)) {
                            logger.log(Level.WARNING, "Invalid weight value: " + weight);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("opu.ipam.dns..weight")));
                            return result;
                        }
                        if (!validateInteger(portNum, 1, 65535)) {
                            logger.log(Level.WARNING, "Invalid port number: " + portNum);
                            result.put("error", I18nUtil.getMsg("opu.common.invalidinput", I18nUtil.getMsg("PortNumber")));
                            return result;
                        }
                        params.put("Priority", Integer.parseInt(priority));
                        params.put("Weight", Integer.parseInt(weight));
                        params.put("Port", Integer.parseInt(portNum));
                        params.put("SRV", true);
                        break;
                    default:
                        logger.log(Level.WARNING, "getDNSCommand():: Unsupported record type: " + recordType);
                        return result;
                }

                // Aging is requested only for a true flag; a missing flag adds nothing.
                if (IPAMAPIUtil.isNotNull(isAgingEnabledStr) && Boolean.parseBoolean(isAgingEnabledStr)) {
                    params.put("AgeRecord", true);
                }
                jsonObject.put("Params", params);
                jsonString = "[" + jsonObject.toString() + "]";
            }

            // Base64 lets the JSON travel through one environment variable without quoting
            // trouble.
            result.put("command", encodeJsonString(jsonString));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "getDNSCommand():: Exception occurred while constructing DNS command: {0}", ex);
        }
        return result;
    }

    private String extractHostSegmentForPtr(String fullIP, String zoneName) {
        if ((fullIP == null) || (zoneName == null) || (zoneName.toLowerCase().endsWith(".ip6.arpa"))) {
            return null;
        }
        String baseZone = zoneName.toLowerCase().replace(".in-addr.arpa", "");
        String[] zoneOctets = baseZone.split("\\.");
        int networkOctetCount = zoneOctets.length;
        if (networkOctetCount == 0) {
            return fullIP;
        }
        String[] ipOctets = fullIP.split("\\.");
        // Anything but four dotted parts returns null, which leaves Name out of the PTR params.
        if (ipOctets.length != 4) {
            return null;
        }
        int hostOctetCount = 4 - networkOctetCount;
        // A zone with four or more labels leaves no host part and yields an empty label.
        if (hostOctetCount <= 0) {
            return "";
        }
        int startIndex = networkOctetCount;
        List<String> hostOctetsList = new ArrayList<>();
        for (int i = startIndex; i < 4; i++) {
            hostOctetsList.add(ipOctets[i]);
        }
        Collections.reverse(hostOctetsList);
        return String.join(".", hostOctetsList);
    }

    /**
     * Splits seconds into days, hours, minutes and seconds joined by colons without padding: 90061
     * gives 1:1:1:1. Text that is not an int throws NumberFormatException.
     */
    private static String secondsToTimeSpanString(String totalSecondsStr) {
        int totalSeconds = Integer.parseInt(totalSecondsStr);
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format("%d:%d:%d:%d", days, hours, minutes, seconds);
    }

    /**
     * Derives a network id with prefix length from a reverse zone name, or null when the name is
     * empty or not a reverse zone.
     */
    private String getNetworkIdFromReverseZone(String zoneName) {
        if ((zoneName == null) || zoneName.isEmpty()) {
            return null;
        }
        zoneName = zoneName.toLowerCase().trim();
        // IPv4 Reverse Zone: x.x.x.x.in-addr.arpa
        if (zoneName.endsWith(".in-addr.arpa")) {
            String withoutSuffix = zoneName.replace(".in-addr.arpa", "");
            String[] parts = withoutSuffix.split("\\.");
            StringBuilder ip = new StringBuilder();
            for (int i = parts.length - 1; i >= 0; i--) {
                ip.append(parts[i]);
                if (i > 0) {
                    ip.append(".");
                }
            }
            int prefix = parts.length * 8;
            return ip.toString() + ".0/" + prefix;
        }
        // IPv6 Reverse Zone: x.x.x.x...ip6.arpa
        if (zoneName.endsWith(".ip6.arpa")) {
            // Nibbles are reversed into hex, padded with zeros to whole groups of four, joined
            // with colons, and runs of two or more zero groups are collapsed:
            // 8.b.d.0.1.0.0.2.ip6.arpa gives 2001:0db8/32.
            String withoutSuffix = zoneName.replace(".ip6.arpa", "");
            String[] nibbles = withoutSuffix.split("\\.");
            StringBuilder hex = new StringBuilder();
            for (int i = nibbles.length - 1; i >= 0; i--) {
                hex.append(nibbles[i]);
            }
            while (hex.length() % 4 != 0) {
                hex.append("0");
            }
            StringBuilder ipv6 = new StringBuilder();
            for (int i = 0; i < hex.length(); i += 4) {
                ipv6.append(hex.substring(i, i + 4));
                if (i + 4 < hex.length()) {
                    ipv6.append(":");
                }
            }
            int prefix = nibbles.length * 4;
            return ipv6.toString().replaceAll("(:0{1,3}){2,}", "::") + "/" + prefix;
        }
        return null;
    }

    /**
     * Same split as secondsToTimeSpanString but as a JSON object with lowercase keys: 3600 gives
     * days 0, hours 1, minutes 0, seconds 0. Invalid text gives null.
     */
    private static JSONObject secondsToTimeJSON(String totalSecondsStr) {
        JSONObject timeJson = new JSONObject();
        try {
            long totalSeconds = Long.parseLong(totalSecondsStr);
            long days = totalSeconds / 86400;
            long hours = (totalSeconds % 86400) / 3600;
            long minutes = (totalSeconds % 3600) / 60;
            long seconds = totalSeconds % 60;
            timeJson.put("days", days);
            timeJson.put("hours", hours);
            timeJson.put("minutes", minutes);
            timeJson.put("seconds", seconds);
            return timeJson;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String getZoneFileName(String networkId) {
        String ip = networkId.contains("/") ? networkId.split("/")[0] : networkId;
        String[] octets = ip.split("\\.");
        if (octets.length != 4) {
            return null;
        }
        String reverse = octets[2] + "." + octets[1] + "." + octets[0];
        return reverse + ".in-addr.arpa.dns";
    }

    private static String generateDomainUsername(String fqdn, String user) {
        return user + "@" + fqdn;
    }

    /**
     * Starts PowerShell on the script in SCRIPTPATH, with a timer that interrupts this thread
     * after the timeout and a reader thread that collects the merged output. It waits for the
     * process and then the reader, parses the text with processResult and adds the exit value. The
     * process is destroyed on every exit.
     */
    private Map<String, Object> executeScript(Map<String, Object> commandData, int timeout, String ddiOperation) throws Exception {
        Map<String, Object> result = new HashMap<String, Object>();
        long startTime = System.currentTimeMillis();
        ProcessBuilder pb = new ProcessBuilder("powershell.exe", "-NoProfile", "-NonInteractive", "-ExecutionPolicy", "RemoteSigned", ".\\DNSUnified.ps1", "-DeviceName", "" + commandData.get("deviceName"));
        pb.redirectErrorStream(true);
        pb.directory(new File(SCRIPTPATH));
        Map<String, String> env = pb.environment();
        // Credentials, the encoded command and the connection settings go in environment
        // variables, so none of them appear on the process command line.
        env.put("UNAME", "" + commandData.get("userName"));
        env.put("PWD", "" + commandData.get("password"));
        env.put("JSONDATA", "" + commandData.get("command"));
        env.put("AUTH", "" + commandData.get("authType"));
        env.put("PROTOCOL", "" + commandData.get("protocol"));
        env.put("PORT", "" + commandData.get("portno"));
        pb.redirectErrorStream(true);
        pb.directory(new File(SCRIPTPATH));
        Process process = null;
        try {
            process = pb.start();
        } catch (Exception e) {
            throw new ScriptExecutionException(NmsUtil.GetString("webclient.process.wrong.cmd"));
        }
        StringBuilder buffer = new StringBuilder();
        try {
            Timer timer = new Timer();
            // InterruptCommand interrupts this thread, which makes waitFor or join throw
            // InterruptedException, turned below into a TimeoutException.
            timer.schedule(new InterruptCommand(Thread.currentThread()), timeout * 1000);
            CommandOutputListener col = new CommandOutputListener(process, buffer);
            col.start();
            try {
                process.waitFor();
                // The output is used only once the reader has drained the pipe to its end.
                col.join();
            } catch (InterruptedException e) {
                // Clears the interrupt flag so later blocking calls on this thread are not
                // affected.
                Thread.interrupted();
                throw new TimeoutException(MessageFormat.format(NmsUtil.GetString("webclient.script.timeout"), timeout));
            } finally {
                // Cancelling stops the timer thread on both the normal path and the timeout path.
                timer.cancel();
            }
            result = processResult(buffer.toString(), ddiOperation);
            // exitValue is safe here because waitFor has returned.
            result.put("exitCode", process.exitValue());
            if (col.isAlive()) {
                col.interrupt();
            }
        } finally {
            if (process != null) {
                process.destroy();
            }
            logger.log(Level.INFO, "MicrosoftDNSImplementation.java:: executeScript() time taken for execute script::: {0} ", IPAMAPIUtil.getExecutionTime(startTime));
        }
        return result;
    }

    /**
     * Scans every line for ErrorType, ErrorCode, Category, the first Message and ErrorId. It
     * collects the JSON that begins at the first line starting with { or [ after a Data: line, and
     * stops when the bracket count returns to zero. A parse failure is logged and the fields found
     * so far are returned without data.
     */
    private Map<String, Object> processResult(String output, String ddiOperation) {
        Scanner s = null;
        Map<String, Object> result = new HashMap<>();

        try {
            logger.log(Level.INFO, "DNSActions processResult() output::{0}", output);
            s = new Scanner(output);

            boolean isJsonStart = false;
            boolean insideJson = false;
            boolean isMessageAdded = false;
            int openBrackets = 0;
            StringBuilder jsonBuilder = new StringBuilder();

            while (s.hasNextLine()) {
                String line = s.nextLine().trim();

                // Start capturing only after "Data:"
                if (line.startsWith("Data:")) {
                    isJsonStart = true;
                    continue;
                }

                // Extract error details if present (descriptive only)
                if (line.startsWith("ErrorType:")) {
                    result.put("ErrorType", line.substring("ErrorType:".length()).trim());
                } else if (line.startsWith("ErrorCode:")) {
                    result.put("ErrorCode", line.substring("ErrorCode:".length()).trim());
                } else if (line.startsWith("Category:")) {
                    result.put("Category", line.substring("Category:".length()).trim());
                } else if (line.startsWith("Message:") && !isMessageAdded) {
                    result.put("Message", line.substring("Message:".length()).trim());
                    isMessageAdded = true;
                } else if (line.startsWith("ErrorId:")) {
                    result.put("ErrorId", line.substring("ErrorId:".length()).trim());
                }

                // Error fields are taken from anywhere in the output, but JSON is looked for only
                // after the Data: marker.
                if (!isJsonStart) {
                    continue;
                }

                // Detect start of JSON data
                if (!insideJson && (line.startsWith("{") || line.startsWith("["))) {
                    insideJson = true;
                }

                // Skip non-JSON lines if we haven't reached JSON start yet
                if (!insideJson) {
                    continue;
                }

                // Accumulate all lines that appear after "Data:" (preserving formatting is not required)
                jsonBuilder.append(line);

                // Update bracket counts
                for (char c : line.toCharArray()) {
                    if (c == '{' || c == '[') {
                        openBrackets++;
                    } else if (c == '}' || c == ']') {
                        openBrackets--;
                    }
                }

                // Stop reading when all brackets are closed
                if (openBrackets == 0 && jsonBuilder.length() > 0) {
                    break;
                }
            }

            // === JSON Normalization ===
            String jsonText = jsonBuilder.toString();

            // If JSON starts with '{', not as an array, wrap it in '[]'
            if (jsonText.startsWith("{") && !jsonText.startsWith("[")) {
                jsonText = "[" + jsonText + "]";
            }

            // Parse JSON safely
            if (jsonText.length() > 0) {
                JSONArray jsonArray = new JSONArray(jsonText);
                result.put("data", jsonArray);
            }

            return result;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "DNSActions getExecResult():: Exception while reading results.", ex);
            return result;
        } finally {
            if (s != null) {
                s.close();
            }
        }
    }

    /**
     * Reads the process output as UTF-8 lines joined with newline and no trailing newline, writing
     * into the buffer owned by executeScript, which reads it only after join.
     */
    private class CommandOutputListener extends Thread {

        Process p;
        StringBuilder sb;

        public CommandOutputListener(Process p, StringBuilder sb) {
            this.p = p;
            this.sb = sb;
        }

        @Override
        public void run() {
            Scanner s = null;
            try {
                s = new Scanner(new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)));
                if (s.hasNextLine()) {
                    sb.append(s.nextLine());
                }
                while (s.hasNextLine()) {
                    sb.append("\n").append(s.nextLine());
                }
            } catch (Exception ex) {
                logger.log(Level.WARNING, "MicrosoftDNSImplementation.java:: Exception while reading output for the command.", ex);
            } finally {
                try {
                    if (s != null) {
                        s.close();
                    }
                } catch (Exception ex) {
                    logger.log(Level.WARNING, "MicrosoftDNSImplementation.java:: Exception while closing Scanner.", ex);
                }
            }
        }
    }

    /**
     * Timer task that interrupts the given thread; executeScript uses it to break out of waitFor
     * when the timeout passes.
     */
    private class InterruptCommand extends TimerTask {

        Thread target = null;

        public InterruptCommand(Thread target) {
            this.target = target;
        }

        @Override
        public void run() {
            target.interrupt();
        }
    }

    /**
     * Turns a script code into a localized message: an exact key first, then the first key found
     * inside the text, otherwise the fallback. With a text that contains two keys, HashMap
     * iteration order decides which one is used. A null fallback comes back as "null".
     */
    private String getMessage(String codeOrId, String backUpError) {
        if ((codeOrId == null) || codeOrId.isEmpty()) {
            return backUpError + "";
        }
        if (ERRORS.containsKey(codeOrId)) {
            return I18nUtil.getMsg("" + ERRORS.get(codeOrId));
        }
        for (String key : ERRORS.keySet()) {
            if (codeOrId.contains(key)) {
                return I18nUtil.getMsg("" + ERRORS.get(key));
            }
        }
        return backUpError + "";
    }

    /**
     * Checks one named input against its rule; null or blank passes, so callers test required
     * fields separately, and an unknown name fails.
     */
    private static boolean validateParam(String paramName, String value) {
        if ((value == null) || value.trim().isEmpty()) {
            return true;
        }
        final long UNSIGNED_32BIT_MAX = 0xFFFFFFFFL;
        // At most 253 characters in total, labels of 1 to 63 letters, digits, underscores or
        // hyphens, and an optional trailing dot: mail.example.com. passes, a..b fails.
        final String FQDN_REGEX = "^(?=.{1,253}$)[\\p{L}\\p{N}_-]{1,63}(\\.[\\p{L}\\p{N}_-]{1,63})*\\.?$";
        try {
            switch (paramName) {
                case "ipAddress":
                    return CommonUtil.validateIP(value);
                case "hostIP":
                    return CommonUtil.validateIP(value) || CommonUtil.validateIPv6(value);
                case "SecondaryServers":
                case "notifyServers":
                case "masterServer":
                    // Each comma-separated entry is trimmed and must be an IPv4 or IPv6 address;
                    // one bad entry fails the whole list.
                    String[] ipList = value.trim().split(",");
                    for (String ip : ipList) {
                        if (!CommonUtil.validateIP(ip.trim()) && !CommonUtil.validateIPv6(ip.trim())) {
                            return false;
                        }
                    }
                    return true;
                case "hostName":
                case "fqdn":
                case "aliasName":
                    return Pattern.matches(FQDN_REGEX, value.trim());
                case "responsiblePerson":
                    return value.trim().matches("^([\\p{L}\\p{N}\\P{InBasicLatin}.!:#$\\s\\-_/\\\\',]){0,253}$");
                case "fqdnForTargetHost":
                    return Pattern.matches(FQDN_REGEX, value.trim()) || CommonUtil.validateIP(value);
                case "zoneName":
                    // Besides a normal name, @ and in-addr.arpa also pass.
                    return Pattern.matches(FQDN_REGEX + "|@|in-addr\\.arpa$", value.trim());
                case "soaRefreshInterval":
                case "retryDelay":
                case "expireLimit":
                    // Upper bound is 4294967295, the largest unsigned 32-bit value; the refresh,
                    // retry and expire fields must be at least 1.
                    return validateLong(value, 1, UNSIGNED_32BIT_MAX);
                case "serialNumber":
                case "minimumTTL":
                    return validateLong(value, 0, UNSIGNED_32BIT_MAX);
                case "mxPriority":
                case "priority":
                case "weight":
                    return validateInteger(value, 0, 65535);
                case "portNum":
                    return validateInteger(value, 1, 65535);
                case "isPTRAssociated":
                case "isAgingEnabled":
                    return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")
                            || value.equals("0") || value.equals("1");
                case "zoneType":
                    // Matching is case-sensitive, so Primary fails here while convertZoneType
                    // below needs the capitalized form.
                    return Pattern.matches("^(primary|secondary|stub)$", value.trim());
                case "zoneCategory":
                    // Only these three exact spellings pass.
                    return Pattern.matches("^(forwardLookUp|reverseLookUp|ipv6reverseLookUp)$", value.trim());
                case "SecureSecondaries":
                    return Pattern.matches("^(TransferAnyServer|TransferToZoneNameServer|TransferToSecureServers|NoTransfer)$", value.trim());
                case "Notify":
                    return Pattern.matches("^(NotifyServers|Notify|NoNotify)$", value.trim());
                case "conversionType":
                    return Pattern.matches("^(ConvertToAD|ConvertToFile)$", value.trim());
                case "convertZoneType":
                    return Pattern.matches("^(Primary|Secondary|Stub)$", value.trim());
                case "replicationScope":
                    return Pattern.matches("^(Forest|Domain|Custom|Legacy)$", value.trim());
                default:
                    return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parses as long and checks the inclusive range: 65535 passes for 0 to 65535, 70000 and
     * non-numeric text fail, and so does null, since parseLong throws for it.
     */
    private static boolean validateInteger(String value, long min, long max) {
        try {
            long num = Long.parseLong(value);
            return num >= min && num <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Like validateInteger but trims first and lets blank text pass.
     */
    private static boolean validateLong(String value, long min, long max) {
        if ((value == null) || value.trim().isEmpty()) {
            return true;
        }
        try {
            long longValue = Long.parseLong(value.trim());
            if (longValue < min || longValue > max) {
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private String encodeJsonString(String jsonString) {
        return Base64.getEncoder().encodeToString(jsonString.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The file whose checksum and timestamp decide whether scripts may run.
     */
    private File getDNSScriptFile() {
        File fileLoc = null;
        fileLoc = new File(FileConstants.CONF_APPLICATION_DIR + "scripts" + File.separator + "DNSUnified.ps1");
        return fileLoc;
    }

    /**
     * On the first call it compares the checksum; later calls use the cached flag. Once the file
     * matched, any later change of its timestamp counts as modified without a fresh checksum. An
     * IOException reaches the runners' generic catch and gives exitCode 4.
     */
    private boolean isDNScriptFileModified() throws IOException {
        if (checkSumModified == null) {
            if (hasCheckSumChanged()) {
                return true;
            }
        } else if (checkSumModified) {
            return true;
        }

        File dnsScriptFile = getDNSScriptFile();
        return lastModified != dnsScriptFile.lastModified();
    }

    private boolean hasCheckSumChanged() throws IOException {
        // Set to true before comparing so that any failure, including an exception while hashing,
        // leaves the file treated as modified for the rest of the JVM's life.
        checkSumModified = true;
        File dnsScriptFile = getDNSScriptFile();
        String md5Val = getFileChecksum(dnsScriptFile);
        String storedChecksum = ITOMSecurityUtil.getInstance().getExternalAuthKey("ddi", "unifieddns1");
        // Only an exact match with the stored checksum records the timestamp and clears the flag.
        if (IPAMAPIUtil.isNotNull(storedChecksum) && storedChecksum.equals(md5Val)) {
            lastModified = dnsScriptFile.lastModified();
            checkSumModified = false;
        }
        return checkSumModified;
    }

    /**
     * MD5 hex of the whole file; the stream is closed in every case and a close failure is only
     * printed.
     */
    private String getFileChecksum(File file) throws IOException {
        InputStream is = null;
        String md5Str = "";
        try {
            is = new FileInputStream(file);
            md5Str = DigestUtils.md5Hex(is);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return md5Str;
    }

}
