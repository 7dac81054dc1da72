/*
 * Lists the TempInfobloxResources table name and its fifteen columns as static constants, each
 * column name paired with its 1-based position. Unlike INFOBLOXDHCP, the column strings here are
 * mixed case, such as "AddrInLong", so they differ in case from the constant names that carry
 * them.
 */
package com.adventnet.oputils;

public final class TEMPINFOBLOXRESOURCES
{

    /**
     * The constructor is private so the class is never instantiated, and all of its members are
     * static.
     */
    private TEMPINFOBLOXRESOURCES() {}

    public static final String TABLE = "TempInfobloxResources";

    /** <p> Field TEMPINFOBLOXRESOURCES_ID</p> 
     */
    public static final String TEMPINFOBLOXRESOURCES_ID = "TempInfobloxResources_ID";

    /**
     * Positions run from 1 here to 15 at LASTSCANTIME, one per column in declaration order.
     */
    public static final int TEMPINFOBLOXRESOURCES_ID_IDX = 1;

    /** <p> Field ADDRINLONG</p> 
     */
    public static final String ADDRINLONG = "AddrInLong";

    /**
     * The same column is spelled "ADDRINLONG" in NETIDToIPMapping and IPHistory but "AddrInLong"
     * here, so a case-sensitive comparison of the two strings does not match.
     */
    public static final int ADDRINLONG_IDX = 2;

    /** <p> Field DHCPSERVERNAMEORIP</p> 
     */
    public static final String DHCPSERVERNAMEORIP = "DHCPServerNameOrIP";

    public static final int DHCPSERVERNAMEORIP_IDX = 3;

    /** <p> Field CLIENTIPADDRESS</p> 
     */
    public static final String CLIENTIPADDRESS = "ClientIPAddress";

    public static final int CLIENTIPADDRESS_IDX = 4;

    /** <p> Field CLIENTMAC</p> 
     */
    public static final String CLIENTMAC = "ClientMac";

    public static final int CLIENTMAC_IDX = 5;

    /** <p> Field CLIENTNAME</p> 
     */
    public static final String CLIENTNAME = "ClientName";

    public static final int CLIENTNAME_IDX = 6;

    /** <p> Field BINDINGSTATE</p> 
     */
    public static final String BINDINGSTATE = "BindingState";

    public static final int BINDINGSTATE_IDX = 7;

    /** <p> Field NEXTBINDINGSTATE</p> 
     */
    public static final String NEXTBINDINGSTATE = "NextBindingState";

    public static final int NEXTBINDINGSTATE_IDX = 8;

    /** <p> Field FINGERPRINT</p> 
     */
    public static final String FINGERPRINT = "FingerPrint";

    public static final int FINGERPRINT_IDX = 9;

    /** <p> Field NEVERSTARTS</p> 
     */
    public static final String NEVERSTARTS = "NeverStarts";

    public static final int NEVERSTARTS_IDX = 10;

    /** <p> Field NEVERENDS</p> 
     */
    public static final String NEVERENDS = "NeverEnds";

    public static final int NEVERENDS_IDX = 11;

    /** <p> Field SERVERHOSTNAME</p> 
     */
    public static final String SERVERHOSTNAME = "ServerHostName";

    public static final int SERVERHOSTNAME_IDX = 12;

    /** <p> Field SERVEDBY</p> 
     */
    public static final String SERVEDBY = "ServedBy";

    public static final int SERVEDBY_IDX = 13;

    /** <p> Field LEASEEXPIRYDATE</p> 
     */
    public static final String LEASEEXPIRYDATE = "LeaseExpiryDate";

    public static final int LEASEEXPIRYDATE_IDX = 14;

    /** <p> Field LASTSCANTIME</p> 
     */
    public static final String LASTSCANTIME = "LastScanTime";

    /**
     * Because these indexes are 1-based, addressing a 0-based array needs one subtraction, so
     * LASTSCANTIME_IDX 15 maps to slot 14.
     */
    public static final int LASTSCANTIME_IDX = 15;

}
