/*
 * Holds fixed string names for the ADDomain table and its fourteen columns, and pairs each with an
 * int constant giving that column's position. The position constants run from 1 to 14 in the same
 * order as the names. The name declared at place n and the index whose value is n therefore
 * describe the same column.
 */
package com.adventnet.oputils;

public final class ADDOMAIN
{
  private ADDOMAIN() {}

  /**Name of the table*/
  public static final String TABLE = "ADDomain";

  /**Name of the fields*/
  public static final String DOMAIN_ID = "DOMAIN_ID";
  public static final String USER_NAME = "USER_NAME";
  public static final String PASSWORD = "PASSWORD";
  public static final String DOMAIN_NAME = "DOMAIN_NAME";
  public static final String DOMAIN_CONTROLLER_NAME = "DOMAIN_CONTROLLER_NAME";
  public static final String DELETE_STATUS = "DELETE_STATUS";
  public static final String LAST_SUCCESS_SCAN_TIME = "LAST_SUCCESS_SCAN_TIME";
  public static final String LAST_SCAN_STATUS = "LAST_SCAN_STATUS";
  public static final String REMARKS = "REMARKS";
  public static final String REMARKS_I18NKEY = "REMARKS_I18NKEY";
  public static final String REMARKS_I18NARGS = "REMARKS_I18NARGS";
  public static final String USER_ADMIN_STATUS = "USER_ADMIN_STATUS";
  /**
   * The identifier is upper case, but its value keeps the mixed case IsLOUCollectionEnabled,
   * unlike its upper-case neighbours. Any comparison by exact string must use this value, not the
   * identifier.
   */
  public static final String ISLOUCOLLECTIONENABLED = "IsLOUCollectionEnabled";
  public static final String LAST_SCAN_STATUS_INT = "LAST_SCAN_STATUS_INT";


  /** Field column index*/
  public static final int DOMAIN_ID_IDX = 1;
  public static final int USER_NAME_IDX = 2;
  public static final int PASSWORD_IDX = 3;
  public static final int DOMAIN_NAME_IDX = 4;
  public static final int DOMAIN_CONTROLLER_NAME_IDX = 5;
  public static final int DELETE_STATUS_IDX = 6;
  public static final int LAST_SUCCESS_SCAN_TIME_IDX = 7;
  public static final int LAST_SCAN_STATUS_IDX = 8;
  public static final int REMARKS_IDX = 9;
  public static final int REMARKS_I18NKEY_IDX = 10;
  public static final int REMARKS_I18NARGS_IDX = 11;
  public static final int USER_ADMIN_STATUS_IDX = 12;
  public static final int ISLOUCOLLECTIONENABLED_IDX = 13;
  public static final int LAST_SCAN_STATUS_INT_IDX = 14;

}
