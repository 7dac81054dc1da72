/*
 * Names the DHCPSuperscopes table and its five columns, each with a position constant from 1 to 5
 * in declaration order.
 */
package com.adventnet.oputils;

public final class DHCPSUPERSCOPES
{
  private DHCPSUPERSCOPES() {}

  /**Name of the table*/
  public static final String TABLE = "DHCPSuperscopes";

  /**Name of the fields*/
  public static final String SUPERSCOPE_ID = "SUPERSCOPE_ID";
  public static final String DHCPSERVERID = "DHCPServerID";
  public static final String SUPERSCOPE_NAME = "SUPERSCOPE_NAME";
  public static final String DESCRIPTION = "DESCRIPTION";
  /**
   * LASTUPDATETIME has no underscores, unlike LAST_UPDATE_TIME in DHCPPolicies, so the two strings
   * are not equal.
   */
  public static final String LASTUPDATETIME = "LASTUPDATETIME";


  /** Field column index*/
  public static final int SUPERSCOPE_ID_IDX = 1;
  public static final int DHCPSERVERID_IDX = 2;
  public static final int SUPERSCOPE_NAME_IDX = 3;
  public static final int DESCRIPTION_IDX = 4;
  public static final int LASTUPDATETIME_IDX = 5;

}
