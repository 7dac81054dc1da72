package com.adventnet.oputils;

/**
 * Constants for SubNetwork, with twenty columns at positions 1 to 20.
 */
public final class SUBNETWORK
{

    private SUBNETWORK() {}

    public static final String TABLE = "SubNetwork";

    /** <p> Field NETID</p> 
     */
    public static final String NETID = "NETID";

    /**
     * NETID is position 1 both here and in NETIDToIPMapping.
     */
    public static final int NETID_IDX = 1;

    /** <p> Field NETWORKADDRESS</p> 
     */
    public static final String NETWORKADDRESS = "NETWORKADDRESS";

    public static final int NETWORKADDRESS_IDX = 2;

    /** <p> Field SUBNETMASKADDRESS</p> 
     */
    public static final String SUBNETMASKADDRESS = "SUBNETMASKADDRESS";

    public static final int SUBNETMASKADDRESS_IDX = 3;

    /** <p> Field HOSTIPSTART</p> 
     */
    public static final String HOSTIPSTART = "HOSTIPSTART";

    /**
     * HOSTIPSTART and HOSTIPEND are adjacent, at positions 4 and 5.
     */
    public static final int HOSTIPSTART_IDX = 4;

    /** <p> Field HOSTIPEND</p> 
     */
    public static final String HOSTIPEND = "HOSTIPEND";

    public static final int HOSTIPEND_IDX = 5;

    /** <p> Field STATUS</p> 
     */
    public static final String STATUS = "STATUS";

    public static final int STATUS_IDX = 6;

    /** <p> Field SUBNET_NAME</p> 
     */
    public static final String SUBNET_NAME = "SUBNET_NAME";

    public static final int SUBNET_NAME_IDX = 7;

    /** <p> Field SUBNET_SIZE</p> 
     */
    public static final String SUBNET_SIZE = "SUBNET_SIZE";

    public static final int SUBNET_SIZE_IDX = 8;

    /** <p> Field SUBNET_DESC</p> 
     */
    public static final String SUBNET_DESC = "SUBNET_DESC";

    public static final int SUBNET_DESC_IDX = 9;

    /** <p> Field VLAN_NAME</p> 
     */
    public static final String VLAN_NAME = "VLAN_NAME";

    public static final int VLAN_NAME_IDX = 10;

    /** <p> Field PHYSICAL_LOC</p> 
     */
    public static final String PHYSICAL_LOC = "PHYSICAL_LOC";

    public static final int PHYSICAL_LOC_IDX = 11;

    /** <p> Field UNAME</p> 
     */
    public static final String UNAME = "UNAME";

    public static final int UNAME_IDX = 12;

    /** <p> Field ADDEDTIME</p> 
     */
    public static final String ADDEDTIME = "ADDEDTIME";

    public static final int ADDEDTIME_IDX = 13;

    /** <p> Field LAST_SCAN_TIME</p> 
     */
    public static final String LAST_SCAN_TIME = "LAST_SCAN_TIME";

    /**
     * LAST_SCAN_TIME is 14 here but 6 in SPMInputConfig. TASK_ID, CREDENTIALID and PROBEID also
     * have different positions in the two tables.
     */
    public static final int LAST_SCAN_TIME_IDX = 14;

    /** <p> Field SCAN_DETAILS</p> 
     */
    public static final String SCAN_DETAILS = "SCAN_DETAILS";

    public static final int SCAN_DETAILS_IDX = 15;

    /** <p> Field TASK_ID</p> 
     */
    public static final String TASK_ID = "TASK_ID";

    public static final int TASK_ID_IDX = 16;

    /** <p> Field CREDENTIALID</p> 
     */
    public static final String CREDENTIALID = "CREDENTIALID";

    public static final int CREDENTIALID_IDX = 17;

    /** <p> Field PROBEID</p> 
     */
    public static final String PROBEID = "PROBEID";

    public static final int PROBEID_IDX = 18;

    /** <p> Field DISCOVERED_FROM</p> 
     */
    public static final String DISCOVERED_FROM = "DISCOVERED_FROM";

    public static final int DISCOVERED_FROM_IDX = 19;

    /** <p> Field IS_IP_MAPPING_ADDED</p> 
     */
    public static final String IS_IP_MAPPING_ADDED = "IS_IP_MAPPING_ADDED";

    /**
     * IS_IP_MAPPING_ADDED is the last position, 20.
     */
    public static final int IS_IP_MAPPING_ADDED_IDX = 20;

}
