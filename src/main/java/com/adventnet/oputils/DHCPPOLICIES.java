/*
 * Names the DHCPPolicies table and its twenty columns, and gives each a position constant from 1
 * to 20 in declaration order. The name block and the index block are parallel. Adding, removing or
 * moving a column means updating both blocks so that each name keeps the index of its place.
 */
package com.adventnet.oputils;

public final class DHCPPOLICIES
{
  private DHCPPOLICIES() {}

  /**Name of the table*/
  public static final String TABLE = "DHCPPolicies";

  /**Name of the fields*/
  public static final String POLICY_ID = "POLICY_ID";
  /**
   * DHCPServerID and DHCPScopeID keep mixed case. They hold the same values as the like-named
   * constants in DHCPSCOPES.
   */
  public static final String DHCPSERVERID = "DHCPServerID";
  public static final String DHCPSCOPEID = "DHCPScopeID";
  public static final String IPRANGE = "IPRANGE";
  public static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
  public static final String POLICY_NAME = "POLICY_NAME";
  public static final String LEASE_DURATION = "LEASE_DURATION";
  public static final String POLICY_TYPE = "POLICY_TYPE";
  public static final String CONDITION = "CONDITION";
  public static final String POLICY_STATUS = "POLICY_STATUS";
  public static final String VENDOR_CLASS = "VENDOR_CLASS";
  public static final String USER_CLASS = "USER_CLASS";
  /**
   * MAC_ADDRESS is spelled with an underscore, unlike MACADDRESS in FDBTable, so the two column
   * strings are not equal.
   */
  public static final String MAC_ADDRESS = "MAC_ADDRESS";
  public static final String CLIENT_ID = "CLIENT_ID";
  public static final String FQDN = "FQDN";
  public static final String RELAY_AGENT = "RELAY_AGENT";
  public static final String CIRCUIT_ID = "CIRCUIT_ID";
  public static final String SUBSCRIBER_ID = "SUBSCRIBER_ID";
  public static final String REMOTE_ID = "REMOTE_ID";
  public static final String DESCRIPTION = "DESCRIPTION";


  /** Field column index*/
  public static final int POLICY_ID_IDX = 1;
  public static final int DHCPSERVERID_IDX = 2;
  public static final int DHCPSCOPEID_IDX = 3;
  public static final int IPRANGE_IDX = 4;
  public static final int LAST_UPDATE_TIME_IDX = 5;
  public static final int POLICY_NAME_IDX = 6;
  public static final int LEASE_DURATION_IDX = 7;
  public static final int POLICY_TYPE_IDX = 8;
  public static final int CONDITION_IDX = 9;
  public static final int POLICY_STATUS_IDX = 10;
  public static final int VENDOR_CLASS_IDX = 11;
  public static final int USER_CLASS_IDX = 12;
  public static final int MAC_ADDRESS_IDX = 13;
  public static final int CLIENT_ID_IDX = 14;
  public static final int FQDN_IDX = 15;
  public static final int RELAY_AGENT_IDX = 16;
  public static final int CIRCUIT_ID_IDX = 17;
  public static final int SUBSCRIBER_ID_IDX = 18;
  public static final int REMOTE_ID_IDX = 19;
  /**
   * DESCRIPTION is the twentieth and last column. A column added after it would take index 21 to
   * keep the run unbroken.
   */
  public static final int DESCRIPTION_IDX = 20;

}
