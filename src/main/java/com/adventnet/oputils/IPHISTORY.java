package com.adventnet.oputils;

/**
 * Table name and column names of IPHistory, each with its 1-based position, numbered 1 to 8 in
 * declaration order.
 */
public final class IPHISTORY
{

    private IPHISTORY() {}

    public static final String TABLE = "IPHistory";

    /** <p> Field ID</p> 
     */
    public static final String ID = "ID";

    /**
     * ID is position 1. Renumbering any index shifts the position of every column after it.
     */
    public static final int ID_IDX = 1;

    /** <p> Field IPADDRESS</p> 
     */
    public static final String IPADDRESS = "IPADDRESS";

    public static final int IPADDRESS_IDX = 2;

    /** <p> Field ADDRINLONG</p> 
     */
    public static final String ADDRINLONG = "ADDRINLONG";

    /**
     * ADDRINLONG is position 3 here but position 2 in NETIDToIPMapping, so an index belongs only
     * to its own table.
     */
    public static final int ADDRINLONG_IDX = 3;

    /** <p> Field RESOURCEID</p> 
     */
    public static final String RESOURCEID = "RESOURCEID";

    public static final int RESOURCEID_IDX = 4;

    /** <p> Field DNSNAME</p> 
     */
    public static final String DNSNAME = "DNSNAME";

    public static final int DNSNAME_IDX = 5;

    /** <p> Field LASTUPDATETIME</p> 
     */
    public static final String LASTUPDATETIME = "LASTUPDATETIME";

    public static final int LASTUPDATETIME_IDX = 6;

    /** <p> Field MACADDRESS</p> 
     */
    public static final String MACADDRESS = "MACADDRESS";

    public static final int MACADDRESS_IDX = 7;

    /** <p> Field DESCRIPTION</p> 
     */
    public static final String DESCRIPTION = "DESCRIPTION";

    public static final int DESCRIPTION_IDX = 8;

}
