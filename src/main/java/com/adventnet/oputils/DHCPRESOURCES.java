/*
 * Names the DHCPResources table and its ten columns, each paired with a position constant numbered
 * from 1 in declaration order.
 */
package com.adventnet.oputils;

public final class DHCPRESOURCES
{
  private DHCPRESOURCES() {}

  /**Name of the table*/
  public static final String TABLE = "DHCPResources";

  /**Name of the fields*/
  public static final String ADDRINLONG = "AddrInLong";
  public static final String DHCPSCOPEID = "DHCPScopeID";
  public static final String DHCPCLIENTNAME = "DHCPClientName";
  public static final String LEASEEXPIRYDATE = "LeaseExpiryDate";
  public static final String DHCPCLIENTCOMMENT = "DHCPClientComment";
  public static final String DHCPCLIENTOWNER = "DHCPClientOwner";
  /**
   * ISRESERVED and ISLEASED are upper case, while the columns around them use mixed case such as
   * DHCPClientName. Names must be used exactly as written here.
   */
  public static final String ISRESERVED = "ISRESERVED";
  public static final String ISLEASED = "ISLEASED";
  public static final String DHCPCLIENTORDER = "DHCPClientOrder";
  public static final String DHCPFINGERPRINT = "DHCPFingerPrint";


  /** Field column index*/
  public static final int ADDRINLONG_IDX = 1;
  public static final int DHCPSCOPEID_IDX = 2;
  public static final int DHCPCLIENTNAME_IDX = 3;
  public static final int LEASEEXPIRYDATE_IDX = 4;
  public static final int DHCPCLIENTCOMMENT_IDX = 5;
  public static final int DHCPCLIENTOWNER_IDX = 6;
  public static final int ISRESERVED_IDX = 7;
  public static final int ISLEASED_IDX = 8;
  public static final int DHCPCLIENTORDER_IDX = 9;
  public static final int DHCPFINGERPRINT_IDX = 10;

}
