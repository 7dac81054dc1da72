/*
 * Names the DHCPScopes table and its twenty-one columns, with a position constant for each from 1
 * to 21 in the order the names are declared. The column values mix styles: some are mixed case,
 * like ScopeName, and some are upper case with underscores, like GATEWAY_ADDRESS. Each string must
 * therefore be used exactly as defined.
 */
package com.adventnet.oputils;

public final class DHCPSCOPES
{
  private DHCPSCOPES() {}

  /**Name of the table*/
  public static final String TABLE = "DHCPScopes";

  /**Name of the fields*/
  public static final String DHCPSCOPEID = "DHCPScopeID";
  /**
   * DHCPServerID holds the same string as the first column name of DHCPServers.
   */
  public static final String DHCPSERVERID = "DHCPServerID";
  public static final String SCOPENAME = "ScopeName";
  public static final String SCOPEADDRESS = "ScopeAddress";
  public static final String SUBNETMASK = "SubNetMask";
  /**
   * StartAddrInLong and EndAddrInLong sit next to each other at indexes 6 and 7. They share the
   * InLong ending with the AddrInLong column name in DHCPResources.
   */
  public static final String STARTADDRINLONG = "StartAddrInLong";
  public static final String ENDADDRINLONG = "EndAddrInLong";
  public static final String SCOPESIZE = "ScopeSize";
  public static final String RESERVEDIPS = "ReservedIPs";
  public static final String LEASEDIPS = "LeasedIPs";
  public static final String SCOPESTATE = "ScopeState";
  public static final String SCOPEUSAGE = "ScopeUsage";
  public static final String SCOPECOMMENTS = "ScopeComments";
  public static final String GATEWAY_ADDRESS = "GATEWAY_ADDRESS";
  public static final String LEASE_DURATION = "LEASE_DURATION";
  public static final String PRIMARY_DNS = "PRIMARY_DNS";
  public static final String SECONDARY_DNS = "SECONDARY_DNS";
  public static final String PROBE_IP = "PROBE_IP";
  public static final String ADDEDTIME = "AddedTime";
  public static final String NETWORKNAME = "NetworkName";
  /**
   * SUPERSCOPE_ID is last, at index 21, and is the same string as the first column of
   * DHCPSuperscopes.
   */
  public static final String SUPERSCOPE_ID = "SUPERSCOPE_ID";


  /** Field column index*/
  public static final int DHCPSCOPEID_IDX = 1;
  public static final int DHCPSERVERID_IDX = 2;
  public static final int SCOPENAME_IDX = 3;
  public static final int SCOPEADDRESS_IDX = 4;
  public static final int SUBNETMASK_IDX = 5;
  public static final int STARTADDRINLONG_IDX = 6;
  public static final int ENDADDRINLONG_IDX = 7;
  public static final int SCOPESIZE_IDX = 8;
  public static final int RESERVEDIPS_IDX = 9;
  public static final int LEASEDIPS_IDX = 10;
  public static final int SCOPESTATE_IDX = 11;
  public static final int SCOPEUSAGE_IDX = 12;
  public static final int SCOPECOMMENTS_IDX = 13;
  public static final int GATEWAY_ADDRESS_IDX = 14;
  public static final int LEASE_DURATION_IDX = 15;
  public static final int PRIMARY_DNS_IDX = 16;
  public static final int SECONDARY_DNS_IDX = 17;
  public static final int PROBE_IP_IDX = 18;
  public static final int ADDEDTIME_IDX = 19;
  public static final int NETWORKNAME_IDX = 20;
  public static final int SUPERSCOPE_ID_IDX = 21;

}
