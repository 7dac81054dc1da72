/*
 * Adds Cisco ACI fabric switches to the switch port mapper (SPM) inventory and fetches their port
 * data, each on a new background thread. The two addACISwitchesInSPM overloads go through
 * startAddACISwitch, which checks the module, the license, the "addDeviceToIPAM" setting and the
 * default group before starting an AddSwitchesInSPM worker. For each fabric object ID, that worker
 * builds the IP, SPM config and SNMP rows in one DataObject, saves them, and then does the
 * mapping, tree, audit, scan, notification and central-sync steps. fetchACIPortDetails starts a
 * ScanACISWitch worker, which queries the controller, parses three response sections into a port
 * map and stores it under the switch name.
 */
package com.adventnet.netutils.sdn;

import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.util.GroupNameTaskUtil;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.spm.SPMCsvModifyAction;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.adventnet.netutils.spm.util.SPMTreeUtil;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.opmanager.server.sdn.ACIDBHandler;
import com.manageengine.opmanager.server.sdn.ACIDiscoveryHandler;
import com.manageengine.opmanager.server.sdn.ACIFabricObject;
import com.manageengine.server.pns.PNSProvider;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ACISwitchDiscovery {

    
    private static Logger logger = Logger.getLogger("spm");
    /**
     * Lazily created by getInstance; the class holds no other instance state, so callers only
     * share the logger.
     */
    private static ACISwitchDiscovery acidiscovey= null;

    /**
     * Returns the shared instance of {@link ACISwitchDiscovery}, creating it on first use.
     *
     * @return the shared instance of {@link ACISwitchDiscovery} .
     */
    public static ACISwitchDiscovery getInstance() {
        if (acidiscovey == null) {
            acidiscovey = new ACISwitchDiscovery();
        }
        return acidiscovey;
    }

    /**
     * Passes a null row, so the worker takes its list branch and handles every fabric object in
     * the list.
     */
    public void addACISwitchesInSPM(List<ACIFabricObject> aciSwitches) {
        startAddACISwitch(aciSwitches, null);

    }

    /**
     * Passes a null list, so the worker reads the single fabric ID from this row's ACIFABRICID
     * column.
     */
    public void addACISwitchesInSPM(Row fabricObjRow) {
        startAddACISwitch(null, fabricObjRow);
    }

    /**
     * Each guard below logs and returns without starting a thread. Only when all pass does the
     * work move to a new thread, so the caller does not wait for the database and scan calls.
     */
    private void startAddACISwitch(List<ACIFabricObject> aciSwitches, Row fabricObjRow) {

        // Aborts only when both are false: the process is not OpUtils and the OpUtils module is
        // not enabled in OPM.
        if (!NmsUtil.isOpUtils && !IPAMAPIUtil.isOpUtilsModuleEnabledInOPM()) {
            logger.log(Level.WARNING, "ACISwitchDiscovery.AddSwitchesInSPM Error OpUtils module is not enabled");
            return;

        }
        if (OpUtilsLicenseManager.isSPMLicenceExceeded()) {
            logger.log(Level.WARNING, "ACISwitchDiscovery.AddSwitchesInSPM Error SPM license exceeded ");
            return;
        }
         // Only the exact string "true" proceeds; a null or any other value falls to the else
         // branch and only logs.
         String isAddtoSPM = (String) OpManagerServerUtil.systemSettingsProps.get("addDeviceToIPAM");
        if (isAddtoSPM != null && isAddtoSPM.equals("true")) {
            OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            Long spmDefaultGroupId = SPMTreeAction.getSPMdefaultGroupId();
            // The default SPM group ID is checked against the user scope; if it is not associated,
            // no switch is added.
            boolean spmGroupAssociated = opuscopeuser.isSPMGroupAssociateWithUser(spmDefaultGroupId);
            if (!spmGroupAssociated) {

                logger.log(Level.WARNING, "ACISwitchDiscovery.AddSwitchesInSPM Error The default groups is not associated to this user ");
                return;
            }
            // One unnamed thread is created per call, whether the call carries one row or a whole
            // list.
            Thread t = new Thread(new AddSwitchesInSPM(aciSwitches, fabricObjRow));
            t.start();
        } else {
            logger.log(Level.WARNING, "startAddACISwitch Adding ACI Switch to SPM restricted due to Add to SPM is disabled in Discovery Settings");
        }

    }

    /**
     * Holds either a list or a single row, as set by the two public overloads. If both were
     * non-null, run would use only the list.
     */
    private class AddSwitchesInSPM implements Runnable {

        List<ACIFabricObject> aciFabricObjests = null;
        Row fabricObjRow = null;

        AddSwitchesInSPM(List<ACIFabricObject> aciSwitches, Row forow) {
            this.aciFabricObjests = aciSwitches;
            this.fabricObjRow = forow;
        }

        @Override
        public void run() {

            try {
                logger.log(Level.WARNING, "ACISwitchDiscovery.AddSwitchesInSPM invoked to add ACI switch in SPM");

                // addACIDeviceInSPM catches its own exceptions, so a failure on one switch does
                // not stop the loop for the rest.
                if (this.aciFabricObjests != null) {
                    for (ACIFabricObject fabricObject : this.aciFabricObjests) {
                        Long aciFabricId = fabricObject.getFabricMoId();
                        addACIDeviceInSPM(aciFabricId);

                    }
                } else if (this.fabricObjRow != null) {
                    addACIDeviceInSPM((Long) this.fabricObjRow.get("ACIFABRICID"));
                }

            } catch (Exception e) {
                e.printStackTrace();
                logger.log(Level.WARNING, "AddSwitchesInSPM :Exception from run method :", e);
            }

        }

        /**
         * Adds one fabric switch unless a switch with the same IP address and name already exists.
         * It fills a single DataObject with IPResources, SPMInputConfig and SNMPResources rows,
         * persists it in one update, and then runs the follow-up steps that need the new
         * CONFIG_ID.
         */
        private void addACIDeviceInSPM(Long moid) {

            try {
                SPMACIUtil spmaciUtil = new SPMACIUtil();
                HashMap deviceDetails = spmaciUtil.getACIFabricSwitchDetails(moid);
                logger.log(Level.WARNING, "ACISwitchDiscovery.addACIDeviceInSPM  deviceDetails " + deviceDetails + " MOID : " + moid);
                // An empty map means the switch has no details for this MOID; the method only logs
                // it.
                if (!deviceDetails.isEmpty()) {
                    String ipaddress = (String) deviceDetails.get("ipaddress");
                    String deviceName = (String) deviceDetails.get("name");
                    String aciName = (String) deviceDetails.get("aciName");
                    boolean isExists = SPMUtil.isExist(ipaddress, deviceName);
                    if (!isExists) {
                        DataObject dataObj = IPResourceUtil.getIPDOForIP(ipaddress);
                        logger.log(Level.INFO, "ACISwitchDiscovery.addACIDeviceInSPM IP address dataObj " + dataObj);
                        // A size of -1 means the DataObject has no IPResources table, so a new
                        // resource row is added for the IP before it is read below.
                        if (dataObj == null || dataObj.size("IPResources") == -1) {
                            SPMUtil.addNewResourceRow(dataObj, ipaddress, null);
                        }
                        // The existing or new IP resource takes the ACI name as its DNS name.
                        Row r = dataObj.getRow("IPResources");
                        r.set("DNSNAME", aciName);
                        dataObj.updateRow(r);

                        // New SPM config row. STATUS is 1, TASK_ID is the default
                        // SWITCH_PORT_MAPPER group, and PROBEID is set only when the server role
                        // is 2.
                        Row spmInput = new Row("SPMInputConfig");
                        spmInput.set("SWITCHNAME", deviceName);
                        spmInput.set("SWITCH_ID", dataObj.getFirstRow("IPResources").get("RESOURCEID"));
                        spmInput.set("TYPE", "ACI");
                        spmInput.set("LAST_SCAN_TIME", new Timestamp(System.currentTimeMillis()));
                        spmInput.set("STATUS", new Integer(1));
                        // The group ID is turned into a Long by concatenating it with an empty
                        // string and parsing the result.
                        spmInput.set("TASK_ID", new Long(GroupNameTaskUtil.getDefaultGroupID("SWITCH_PORT_MAPPER") + ""));
                        if (NmsUtil.getServerRole() == 2) {
                            spmInput.set("PROBEID", Long.valueOf(NmsUtil.getProbeKey()));
                        }

                        dataObj.addRow(spmInput);
                        // The resource ID decides the branch. If no SNMPResources row exists, one
                        // is added with SYSNAME set to the ACI name; otherwise the existing
                        // SYSNAME is overwritten unless it already matches.
                        Row exisitingSNMPRRow = spmaciUtil.getSNMPResourceRow(dataObj.getFirstRow("IPResources").get("RESOURCEID"));
                        if (exisitingSNMPRRow == null) {
                            Row spmResourceRow = new Row("SNMPResources");
                            spmResourceRow.set("RESOURCEID", spmInput.get("SWITCH_ID"));
                            spmResourceRow.set("SYSNAME", aciName);
                            dataObj.addRow(spmResourceRow);
                        } else {
                            String sysName = (String) exisitingSNMPRRow.get("SYSNAME");
                            // Equal ignoring case, with both values non-null, leaves the row
                            // untouched. For example, "Leaf101" against "leaf101" causes no
                            // update.
                            if (aciName != null && !IPAMAPIUtil.isNull(sysName) &&  aciName.equalsIgnoreCase(sysName)) {
                                // SYSNAME already matches the ACI name
                            } else {
                                exisitingSNMPRRow.set("SYSNAME", aciName);
                                dataObj.updateRow(exisitingSNMPRRow);
                            }
                        }
                        // All rows added or updated above are written here. CONFIG_ID is read from
                        // spmInput only after this call, and the mapping, tree, scan and
                        // central-sync steps below all use it.
                        DataAccess.update(dataObj);
                        SPMAPIUtil.checkAndAddMapping(moid, (Long) spmInput.get("CONFIG_ID"));
                        SPMACIUtil.updateDeviceProperties(moid, dataObj);
                        logger.log(Level.INFO, "ACISwitchDiscovery.addACIDeviceInSPM aci switch " + ipaddress + " added and going to add in spm tree");
                        Audit audit = new Audit();
                        // Audits the addition as going into the default group under the switch
                        // name.
                        audit.switchGlobalLevelAudit("ADD_SWITCH", "opu.common.OTHERS", null, "Added switches from Cisco ACI", "opu.audit.ADDED_SWITCH_PING_FALSE", deviceName + "@@@Default Group", null, null);
                        SPMTreeUtil.addNewSwitchInTreeGroup((Long) spmInput.get("CONFIG_ID"), "" + spmInput.get("SWITCHNAME"), SPMUtil.getDefaultGroupId().toString());
                        final ArrayList configId = new ArrayList();
                        configId.add(spmInput.get("CONFIG_ID"));
                        // Starts a port scan for just this switch by passing a one-element list
                        // holding its CONFIG_ID.
                        new SPMCsvModifyAction().intiateSwitchScan(configId);
                        // Pushes a refreshSPMFullPage message to all connected sessions. Its
                        // failures are swallowed, so a push error cannot skip the central sync
                        // below.
                        try {
                            JSONObject sprop = new JSONObject();
                            sprop.put("switchname", deviceName + "");
                            sprop.put("key", "refreshPage_" + deviceName);
                            sprop.put("status", 1);
                            JSONObject notifObj = new JSONObject();
                            notifObj.put("refreshSPMFullPage", sprop.toString());
                            PNSProvider.sendToAllConnectedSessions(notifObj.toString());
                        } catch (Exception e) {

                        }
                        // The same server-role check used for PROBEID decides whether the new
                        // config is sent to central.
                        if (NmsUtil.getServerRole() == 2) {
                            OputilsDistributionUtil ditributionUtil = new OputilsDistributionUtil();
                            ditributionUtil.sendSPMDataToCentral(spmInput.get("CONFIG_ID"), true);
                        }
                    } else {
                        logger.log(Level.WARNING, "ACISwitchDiscovery.addACIDeviceInSPM  ACI switch " + ipaddress + " already added");
                    }
                } else {
                    logger.log(Level.WARNING, "ACISwitchDiscovery.addACIDeviceInSPM  ACI switch details is not available in opm db for MOID " + moid);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                logger.log(Level.WARNING, "PluginUtil.addACIDeviceInSPM  Exception " + ex);
            }
        }
    }

    /**
     * Only thread creation happens here, so the catch covers start-up errors only. Failures during
     * the scan are logged inside ScanACISWitch.run.
     */
    public void fetchACIPortDetails(String switchName, long moId, Map<String, Object> credentialDetails, Long sdnMOID) {

        try {

            Thread t = new Thread(new ScanACISWitch(switchName, moId, credentialDetails, sdnMOID), "SPM-ACI-PORT-Thread");
            t.start();

        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, " fetchACIPortDetails  Exception " + ex);
        }
    }

    /**
     * moid identifies the fabric switch object whose DN is looked up. moidOfSDN identifies the
     * controller MO whose name becomes the REST host.
     */
    private class ScanACISWitch implements Runnable {

        Thread t;
        Map<String, Object> credentialDetails = null;
        String switchname = null;
        Long moid = null;
        Long moidOfSDN = null;

        ScanACISWitch(String sname, Long moid, Map<String, Object> credDetails, Long sdnMOID) {
            this.credentialDetails = credDetails;
            this.switchname = sname;
            this.moid = moid;
            this.moidOfSDN = sdnMOID;

        }

        @Override
        public void run() {

            try {

                Map<String, String> connectionProps = new HashMap<String, String>();
                // Each credential value is read with toString. A missing key throws, which the
                // catch logs, and the scan is abandoned.
                String port = this.credentialDetails.get("port").toString();
                String protocol = this.credentialDetails.get("protocol").toString();
                String userName = this.credentialDetails.get("userName").toString();
                String password = this.credentialDetails.get("password").toString();
                String timeout = this.credentialDetails.get("timeout").toString();
                // When the server role is 2, the probe ID is removed from the MO name before it is
                // used as the host.
                String moName = LogicalGroupUtil.getInstance().getMoName(moidOfSDN);
                if (NmsUtil.getServerRole() == 2) {
                    moName = IPAMAPIUtil.removeProbeIdFrmSubnet(moName);
                }

                connectionProps.put("port", port);
                connectionProps.put("host", moName);
                connectionProps.put("protocol", protocol);
                connectionProps.put("apiDeviceType", "ACI");

                Map<String, String> authParams = new HashMap<String, String>();
                authParams.put("userName", userName);
                authParams.put("password", password);
                authParams.put("authType", "RESTAPIUserAuth");
                authParams.put("timeout", timeout);


                // Extra properties for discoverACI, including the switch name under the key
                // "SwitchNamme" and the discovery type "SPMSwitchPort".
                Map<String, Object> addnlProps = new HashMap<String, Object>();
                addnlProps.put("hostName", moName);
                addnlProps.put("actualMOName", moName);
                addnlProps.put("moName", moName);
                addnlProps.put("SwitchNamme", switchname);
                addnlProps.put("discoveryType", "SPMSwitchPort");
                addnlProps.put("moId", moidOfSDN);
                addnlProps.put("credentialName", this.credentialDetails.get("credentialName"));

                ACIDBHandler aciHandler = ACIDBHandler.getInstance();
                DataObject fabricObject = aciHandler.getFabricObjectDO(this.moid);
                Row aciFabricRow = fabricObject.getFirstRow("ACIFabricObject");
                String dn = null;
                // If the fabric DataObject has no ACIFabricObject row, switchDN is passed as null.
                if (aciFabricRow != null) {
                    dn = (String) aciFabricRow.get("DNAME");

                }
                addnlProps.put("switchDN", dn);

                Map<String, Object> responseData = ACIDiscoveryHandler.getInstance().discoverACI(connectionProps, authParams, addnlProps);

                ACISwitchPortParser parser = new ACISwitchPortParser();
                // Parsing runs in three steps. The l1PhysIf section builds the port map,
                // ethpmPhysIf is merged into it, and fvCEp adds MAC and IP data. Each call returns
                // the map that the next step uses.
                HashMap<String, ACISwitchPortParser> portsMap = parser.parseResonse((String) responseData.get("l1PhysIf"));
                portsMap = parser.parseResonse(portsMap, (String) responseData.get("ethpmPhysIf"));
                portsMap = parser.parseMACIPFromResonse(portsMap, (String) responseData.get("fvCEp"));
                // The merged port map is stored under the switch name passed to
                // fetchACIPortDetails.
                new SPMACIUtil().populateACISwitchPortsInDB(switchname, portsMap);
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Exception occurred in run() in ACISwitchDiscovery.ScanACISWitch.java || Exception :: {0}", ex);
            }

        }
    }
    

   
}
