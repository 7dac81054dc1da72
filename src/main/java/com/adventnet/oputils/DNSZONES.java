/*
 * Names the DNSZones table and its eleven columns, each with a position constant from 1 to 11 in
 * declaration order.
 */
package com.adventnet.oputils;

public final class DNSZONES
{
  private DNSZONES() {}

  /**Name of the table*/
  public static final String TABLE = "DNSZones";

  /**Name of the fields*/
  public static final String ZONE_ID = "ZONE_ID";
  /**
   * DNSServerID is mixed case and matches the first column name of DNSServers.
   */
  public static final String DNSSERVERID = "DNSServerID";
  public static final String ZONE_NAME = "ZONE_NAME";
  /**
   * ZONETYPE and ZONETYPE_INT are two separate columns, at indexes 4 and 5.
   */
  public static final String ZONETYPE = "ZONETYPE";
  public static final String ZONETYPE_INT = "ZONETYPE_INT";
  public static final String ISREVERSE = "ISREVERSE";
  public static final String LASTUPDATETIME = "LASTUPDATETIME";
  public static final String ISACTIVE = "ISACTIVE";
  public static final String DYNAMICUPDATE = "DYNAMICUPDATE";
  public static final String ISADINTEGRATED = "ISADINTEGRATED";
  /**
   * TotalRecords is mixed case, unlike the upper-case columns before it, and closes the list at
   * index 11.
   */
  public static final String TOTALRECORDS = "TotalRecords";


  /** Field column index*/
  public static final int ZONE_ID_IDX = 1;
  public static final int DNSSERVERID_IDX = 2;
  public static final int ZONE_NAME_IDX = 3;
  public static final int ZONETYPE_IDX = 4;
  public static final int ZONETYPE_INT_IDX = 5;
  public static final int ISREVERSE_IDX = 6;
  public static final int LASTUPDATETIME_IDX = 7;
  public static final int ISACTIVE_IDX = 8;
  public static final int DYNAMICUPDATE_IDX = 9;
  public static final int ISADINTEGRATED_IDX = 10;
  public static final int TOTALRECORDS_IDX = 11;

}
