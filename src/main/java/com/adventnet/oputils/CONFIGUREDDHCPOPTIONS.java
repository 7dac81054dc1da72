/*
 * Names the ConfiguredDHCPOptions table and its eight columns, with a position constant for each
 * column numbered from 1 in declaration order.
 */
package com.adventnet.oputils;

public final class CONFIGUREDDHCPOPTIONS
{
  private CONFIGUREDDHCPOPTIONS() {}

  /**Name of the table*/
  public static final String TABLE = "ConfiguredDHCPOptions";

  /**Name of the fields*/
  public static final String ID = "ID";
  /**
   * DHCPServerID and DHCPScopeID are mixed case and equal the values of the same-named constants
   * in DHCPSCOPES and DHCPSERVERS. The other columns here are upper case.
   */
  public static final String DHCPSERVERID = "DHCPServerID";
  public static final String DHCPSCOPEID = "DHCPScopeID";
  public static final String POLICY_ID = "POLICY_ID";
  public static final String OPTION_ID = "OPTION_ID";
  public static final String OPTION_NAME = "OPTION_NAME";
  public static final String VENDOR_CLASS = "VENDOR_CLASS";
  public static final String OPTION_VALUE = "OPTION_VALUE";


  /** Field column index*/
  public static final int ID_IDX = 1;
  public static final int DHCPSERVERID_IDX = 2;
  public static final int DHCPSCOPEID_IDX = 3;
  public static final int POLICY_ID_IDX = 4;
  public static final int OPTION_ID_IDX = 5;
  public static final int OPTION_NAME_IDX = 6;
  public static final int VENDOR_CLASS_IDX = 7;
  public static final int OPTION_VALUE_IDX = 8;

}
