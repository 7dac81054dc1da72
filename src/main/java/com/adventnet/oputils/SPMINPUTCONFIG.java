package com.adventnet.oputils;

/**
 * Constants for SPMInputConfig, with twenty-two columns at positions 1 to 22.
 */
public final class SPMINPUTCONFIG
{

    private SPMINPUTCONFIG() {}

    public static final String TABLE = "SPMInputConfig";

    /** <p> Field CONFIG_ID</p> 
     */
    public static final String CONFIG_ID = "CONFIG_ID";

    /**
     * Positions are 1-based, and a column's index is its place in declaration order.
     */
    public static final int CONFIG_ID_IDX = 1;

    /** <p> Field SWITCH_ID</p> 
     */
    public static final String SWITCH_ID = "SWITCH_ID";

    public static final int SWITCH_ID_IDX = 2;

    /** <p> Field SWITCHNAME</p> 
     */
    public static final String SWITCHNAME = "SWITCHNAME";

    public static final int SWITCHNAME_IDX = 3;

    /** <p> Field ROUTERNAME</p> 
     */
    public static final String ROUTERNAME = "ROUTERNAME";

    public static final int ROUTERNAME_IDX = 4;

    /** <p> Field STATUS</p> 
     */
    public static final String STATUS = "STATUS";

    public static final int STATUS_IDX = 5;

    /** <p> Field LAST_SCAN_TIME</p> 
     */
    public static final String LAST_SCAN_TIME = "LAST_SCAN_TIME";

    public static final int LAST_SCAN_TIME_IDX = 6;

    /** <p> Field TASK_ID</p> 
     */
    public static final String TASK_ID = "TASK_ID";

    public static final int TASK_ID_IDX = 7;

    /** <p> Field OWNER</p> 
     */
    public static final String OWNER = "OWNER";

    /**
     * OWNER is position 8 here but 5 in RouterDetails, so an index constant applies only to its
     * own table.
     */
    public static final int OWNER_IDX = 8;

    /** <p> Field SNMPSWEEPENABLED</p> 
     */
    public static final String SNMPSWEEPENABLED = "SNMPSWEEPENABLED";

    public static final int SNMPSWEEPENABLED_IDX = 9;

    /** <p> Field SYSDETAILS</p> 
     */
    public static final String SYSDETAILS = "SYSDETAILS";

    public static final int SYSDETAILS_IDX = 10;

    /** <p> Field SNMP_VERSION</p> 
     */
    public static final String SNMP_VERSION = "SNMP_VERSION";

    public static final int SNMP_VERSION_IDX = 11;

    /** <p> Field FORCETENFLAG</p> 
     */
    public static final String FORCETENFLAG = "FORCETENFLAG";

    public static final int FORCETENFLAG_IDX = 12;

    /** <p> Field ARPDETAILS</p> 
     */
    public static final String ARPDETAILS = "ARPDETAILS";

    public static final int ARPDETAILS_IDX = 13;

    /** <p> Field SNMP_SCAN_TYPE</p> 
     */
    public static final String SNMP_SCAN_TYPE = "SNMP_SCAN_TYPE";

    public static final int SNMP_SCAN_TYPE_IDX = 14;

    /** <p> Field REMARKS</p> 
     */
    public static final String REMARKS = "REMARKS";

    /**
     * REMARKS, REMARKS_I18NKEY and REMARKS_I18NARGS are consecutive at 15, 16 and 17, not at the 8
     * to 10 they hold in RouterDetails.
     */
    public static final int REMARKS_IDX = 15;

    /** <p> Field REMARKS_I18NKEY</p> 
     */
    public static final String REMARKS_I18NKEY = "REMARKS_I18NKEY";

    public static final int REMARKS_I18NKEY_IDX = 16;

    /** <p> Field REMARKS_I18NARGS</p> 
     */
    public static final String REMARKS_I18NARGS = "REMARKS_I18NARGS";

    public static final int REMARKS_I18NARGS_IDX = 17;

    /** <p> Field CREDENTIALID</p> 
     */
    public static final String CREDENTIALID = "CREDENTIALID";

    public static final int CREDENTIALID_IDX = 18;

    /** <p> Field PROBEID</p> 
     */
    public static final String PROBEID = "PROBEID";

    public static final int PROBEID_IDX = 19;

    /** <p> Field TYPE</p> 
     */
    public static final String TYPE = "TYPE";

    public static final int TYPE_IDX = 20;

    /** <p> Field MERAKISWITCHMONAME</p> 
     */
    public static final String MERAKISWITCHMONAME = "MERAKISWITCHMONAME";

    public static final int MERAKISWITCHMONAME_IDX = 21;

    /** <p> Field IS_CISCOV3_KB_NEED</p> 
     */
    public static final String IS_CISCOV3_KB_NEED = "IS_CISCOV3_KB_NEED";

    /**
     * IS_CISCOV3_KB_NEED is the last position, 22. A new column would take 23.
     */
    public static final int IS_CISCOV3_KB_NEED_IDX = 22;

}
