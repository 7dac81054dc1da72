/*
 * Names the DNSRecords table and its eight columns, with a position constant for each column
 * numbered from 1 in declaration order.
 */
package com.adventnet.oputils;

public final class DNSRECORDS
{
  private DNSRECORDS() {}

  /**Name of the table*/
  public static final String TABLE = "DNSRecords";

  /**Name of the fields*/
  public static final String RECORD_ID = "RECORD_ID";
  /**
   * ZONE_ID holds the same string as the first column of DNSZones.
   */
  public static final String ZONE_ID = "ZONE_ID";
  public static final String HOSTNAME = "HostName";
  public static final String RECORDTYPE = "RecordType";
  public static final String RECORDDATA = "RecordData";
  public static final String TTL = "TTL";
  /**
   * Timestamp and IsStatic are mixed case, while RECORD_ID and ZONE_ID above are upper case.
   */
  public static final String TIMESTAMP = "Timestamp";
  public static final String ISSTATIC = "IsStatic";


  /** Field column index*/
  public static final int RECORD_ID_IDX = 1;
  public static final int ZONE_ID_IDX = 2;
  public static final int HOSTNAME_IDX = 3;
  public static final int RECORDTYPE_IDX = 4;
  public static final int RECORDDATA_IDX = 5;
  public static final int TTL_IDX = 6;
  public static final int TIMESTAMP_IDX = 7;
  public static final int ISSTATIC_IDX = 8;

}
