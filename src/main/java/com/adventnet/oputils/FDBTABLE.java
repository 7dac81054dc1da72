/*
 * Names the FDBTable table and its six columns, each with a position constant from 1 to 6 in
 * declaration order.
 */
package com.adventnet.oputils;

public final class FDBTABLE
{
  private FDBTABLE() {}

  /**Name of the table*/
  public static final String TABLE = "FDBTable";

  /**Name of the fields*/
  public static final String VLAN_ID = "VLAN_ID";
  /**
   * MACADDRESS has no underscore, unlike MAC_ADDRESS in DHCPPolicies, so the two column strings
   * differ and cannot be swapped.
   */
  public static final String MACADDRESS = "MACADDRESS";
  public static final String ISTRUNKPORT = "ISTRUNKPORT";
  public static final String PORT_STATUS = "PORT_STATUS";
  public static final String IS_MULTIMAC_VLAN = "IS_MULTIMAC_VLAN";
  public static final String MULTIMAC_ORDER = "MULTIMAC_ORDER";


  /** Field column index*/
  public static final int VLAN_ID_IDX = 1;
  public static final int MACADDRESS_IDX = 2;
  public static final int ISTRUNKPORT_IDX = 3;
  public static final int PORT_STATUS_IDX = 4;
  public static final int IS_MULTIMAC_VLAN_IDX = 5;
  public static final int MULTIMAC_ORDER_IDX = 6;

}
