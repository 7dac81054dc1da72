/*
 * Names the DHCPServers table and its twenty-seven columns, and gives each column a position
 * constant from 1 to 27 in declaration order. The two blocks line up by position: the k-th name
 * constant goes with the index constant whose value is k, so DHCPSERVERID is 1 and WINRM_MODE is
 * 27. Any change to the column list has to keep both blocks in step.
 */
package com.adventnet.oputils;

public final class DHCPSERVERS
{
  private DHCPSERVERS() {}

  /**Name of the table*/
  public static final String TABLE = "DHCPServers";

  /**Name of the fields*/
  public static final String DHCPSERVERID = "DHCPServerID";
  public static final String SERVERADDRESS = "ServerAddress";
  public static final String ADDRINLONG = "AddrInLong";
  public static final String SERVERTYPE = "ServerType";
  /**
   * ServerType and ServerType_Int are two separate columns, at indexes 4 and 5.
   */
  public static final String SERVERTYPE_INT = "ServerType_Int";
  public static final String IPUSAGE = "IPUsage";
  public static final String TOTALSCOPES = "TotalScopes";
  public static final String TOTALIPS = "TotalIps";
  public static final String LEASEDIPS = "LeasedIps";
  public static final String RESERVEDIPS = "ReservedIps";
  public static final String AVAILABLEIPSFORLEASE = "AvailableIpsForLease";
  public static final String LASTSCANTIME = "LastScanTime";
  public static final String ADDEDBY = "AddedBy";
  public static final String ADDEDTIME = "AddedTime";
  public static final String SCANSTATUS = "ScanStatus";
  /**
   * The value is spelled Scanby with a lower-case b, unlike ScanStatus above it, so lookups must
   * use this exact string.
   */
  public static final String SCANBY = "Scanby";
  /**
   * DOMAIN_ID uses the same string as the first column of ADDomain and as a column of DNSServers.
   */
  public static final String DOMAIN_ID = "DOMAIN_ID";
  /**
   * The four mixed-case _ID columns that follow DOMAIN_ID take indexes 18 through 21.
   */
  public static final String PALOALTOFIREWALLDHCP_ID = "PaloAltoFirewallDHCP_ID";
  public static final String FORTINETDHCP_ID = "FortinetDHCP_ID";
  public static final String LINUXDHCPSERVER_ID = "LinuxDHCPServer_ID";
  public static final String ROUTER_ID = "Router_ID";
  public static final String REMARKS = "REMARKS";
  public static final String AUTH_TYPE = "AUTH_TYPE";
  /**
   * This column string is PROTOCOL, while DNSServers uses PROTOCOL_TYPE at index 14. The two
   * values differ.
   */
  public static final String PROTOCOL = "PROTOCOL";
  public static final String PORT_NO = "PORT_NO";
  public static final String MANAGEMENT_STATUS = "MANAGEMENT_STATUS";
  public static final String WINRM_MODE = "WINRM_MODE";


  /** Field column index*/
  public static final int DHCPSERVERID_IDX = 1;
  public static final int SERVERADDRESS_IDX = 2;
  public static final int ADDRINLONG_IDX = 3;
  public static final int SERVERTYPE_IDX = 4;
  public static final int SERVERTYPE_INT_IDX = 5;
  public static final int IPUSAGE_IDX = 6;
  public static final int TOTALSCOPES_IDX = 7;
  public static final int TOTALIPS_IDX = 8;
  public static final int LEASEDIPS_IDX = 9;
  public static final int RESERVEDIPS_IDX = 10;
  public static final int AVAILABLEIPSFORLEASE_IDX = 11;
  public static final int LASTSCANTIME_IDX = 12;
  public static final int ADDEDBY_IDX = 13;
  public static final int ADDEDTIME_IDX = 14;
  public static final int SCANSTATUS_IDX = 15;
  public static final int SCANBY_IDX = 16;
  public static final int DOMAIN_ID_IDX = 17;
  public static final int PALOALTOFIREWALLDHCP_ID_IDX = 18;
  public static final int FORTINETDHCP_ID_IDX = 19;
  public static final int LINUXDHCPSERVER_ID_IDX = 20;
  public static final int ROUTER_ID_IDX = 21;
  public static final int REMARKS_IDX = 22;
  public static final int AUTH_TYPE_IDX = 23;
  public static final int PROTOCOL_IDX = 24;
  public static final int PORT_NO_IDX = 25;
  public static final int MANAGEMENT_STATUS_IDX = 26;
  public static final int WINRM_MODE_IDX = 27;

}
