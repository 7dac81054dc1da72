/*
 * Names the DNSServers table and its sixteen columns, with a position constant for each from 1 to
 * 16 in declaration order. The name declared at place k pairs with the index whose value is k.
 */
package com.adventnet.oputils;

public final class DNSSERVERS
{
  private DNSSERVERS() {}

  /**Name of the table*/
  public static final String TABLE = "DNSServers";

  /**Name of the fields*/
  public static final String DNSSERVERID = "DNSServerID";
  public static final String DNSSERVERADDRESS = "DNSServerAddress";
  public static final String ADDRINLONG = "AddrInLong";
  /**
   * DNSServerType and DNSServerType_Int are separate columns, at indexes 4 and 5.
   */
  public static final String DNSSERVERTYPE = "DNSServerType";
  public static final String DNSSERVERTYPE_INT = "DNSServerType_Int";
  public static final String TOTALZONES = "TotalZones";
  public static final String LASTSCANTIME = "LastScanTime";
  public static final String ADDEDBY = "AddedBy";
  public static final String ADDEDTIME = "AddedTime";
  public static final String SCANSTATUS = "ScanStatus";
  /**
   * DOMAIN_ID matches the first column name of ADDomain and a column of DHCPServers. Here it sits
   * at index 11 rather than the 17 it has in DHCPServers.
   */
  public static final String DOMAIN_ID = "DOMAIN_ID";
  public static final String REMARKS = "REMARKS";
  public static final String AUTH_TYPE = "AUTH_TYPE";
  public static final String PROTOCOL_TYPE = "PROTOCOL_TYPE";
  public static final String PORT_NO = "PORT_NO";
  /**
   * WINRM_MODE is last, at 16. The same string is also the last column of DHCPServers, at 27.
   */
  public static final String WINRM_MODE = "WINRM_MODE";


  /** Field column index*/
  public static final int DNSSERVERID_IDX = 1;
  public static final int DNSSERVERADDRESS_IDX = 2;
  public static final int ADDRINLONG_IDX = 3;
  public static final int DNSSERVERTYPE_IDX = 4;
  public static final int DNSSERVERTYPE_INT_IDX = 5;
  public static final int TOTALZONES_IDX = 6;
  public static final int LASTSCANTIME_IDX = 7;
  public static final int ADDEDBY_IDX = 8;
  public static final int ADDEDTIME_IDX = 9;
  public static final int SCANSTATUS_IDX = 10;
  public static final int DOMAIN_ID_IDX = 11;
  public static final int REMARKS_IDX = 12;
  public static final int AUTH_TYPE_IDX = 13;
  public static final int PROTOCOL_TYPE_IDX = 14;
  public static final int PORT_NO_IDX = 15;
  public static final int WINRM_MODE_IDX = 16;

}
