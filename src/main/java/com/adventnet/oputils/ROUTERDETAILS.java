package com.adventnet.oputils;

/**
 * Constants for RouterDetails, with fifteen columns at positions 1 to 15.
 */
public final class ROUTERDETAILS
{

    private ROUTERDETAILS() {}

    public static final String TABLE = "RouterDetails";

    /** <p> Field ID</p> 
     */
    public static final String ID = "ID";

    /**
     * Indexes are 1-based and contiguous. ARP_COUNT, at 15, is the last.
     */
    public static final int ID_IDX = 1;

    /** <p> Field ROUTERNAME</p> 
     */
    public static final String ROUTERNAME = "ROUTERNAME";

    public static final int ROUTERNAME_IDX = 2;

    /** <p> Field IPADDRESS</p> 
     */
    public static final String IPADDRESS = "IPADDRESS";

    public static final int IPADDRESS_IDX = 3;

    /** <p> Field LASTUPDATETIME</p> 
     */
    public static final String LASTUPDATETIME = "LASTUPDATETIME";

    public static final int LASTUPDATETIME_IDX = 4;

    /** <p> Field OWNER</p> 
     */
    public static final String OWNER = "OWNER";

    public static final int OWNER_IDX = 5;

    /** <p> Field CLIOPTION</p> 
     */
    public static final String CLIOPTION = "CLIOPTION";

    public static final int CLIOPTION_IDX = 6;

    /** <p> Field STATUS</p> 
     */
    public static final String STATUS = "STATUS";

    public static final int STATUS_IDX = 7;

    /** <p> Field REMARKS</p> 
     */
    public static final String REMARKS = "REMARKS";

    public static final int REMARKS_IDX = 8;

    /** <p> Field REMARKS_I18NKEY</p> 
     */
    public static final String REMARKS_I18NKEY = "REMARKS_I18NKEY";

    /**
     * REMARKS, REMARKS_I18NKEY and REMARKS_I18NARGS hold consecutive positions 8, 9 and 10.
     */
    public static final int REMARKS_I18NKEY_IDX = 9;

    /** <p> Field REMARKS_I18NARGS</p> 
     */
    public static final String REMARKS_I18NARGS = "REMARKS_I18NARGS";

    public static final int REMARKS_I18NARGS_IDX = 10;

    /** <p> Field SNMP_VERSION</p> 
     */
    public static final String SNMP_VERSION = "SNMP_VERSION";

    /**
     * SNMP_VERSION is position 11 here and in SPMInputConfig. Other shared names differ by table:
     * OWNER is 5 here and 8 there.
     */
    public static final int SNMP_VERSION_IDX = 11;

    /** <p> Field CREDENTIALID</p> 
     */
    public static final String CREDENTIALID = "CREDENTIALID";

    public static final int CREDENTIALID_IDX = 12;

    /** <p> Field DISPLAY_NAME</p> 
     */
    public static final String DISPLAY_NAME = "DISPLAY_NAME";

    public static final int DISPLAY_NAME_IDX = 13;

    /** <p> Field MOID</p> 
     */
    public static final String MOID = "MOID";

    public static final int MOID_IDX = 14;

    /** <p> Field ARP_COUNT</p> 
     */
    public static final String ARP_COUNT = "ARP_COUNT";

    public static final int ARP_COUNT_IDX = 15;

}
