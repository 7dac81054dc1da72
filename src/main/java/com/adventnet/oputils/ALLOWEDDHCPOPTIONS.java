/*
 * Names the AllowedDHCPOptions table and its eight columns. Each name is paired with a position
 * constant in declaration order, from ID at 1 to DESCRIPTION at 8.
 */
package com.adventnet.oputils;

public final class ALLOWEDDHCPOPTIONS
{
  private ALLOWEDDHCPOPTIONS() {}

  /**Name of the table*/
  public static final String TABLE = "AllowedDHCPOptions";

  /**Name of the fields*/
  public static final String ID = "ID";
  /**
   * OPTION_ID is a separate column from ID. The same OPTION_ID string also names a column of
   * ConfiguredDHCPOptions.
   */
  public static final String OPTION_ID = "OPTION_ID";
  public static final String OPTION_NAME = "OPTION_NAME";
  public static final String OPTION_TYPE = "OPTION_TYPE";
  public static final String VENDOR_CLASS = "VENDOR_CLASS";
  public static final String ISMULTIVALUED = "ISMULTIVALUED";
  public static final String OPTION_RANGE = "OPTION_RANGE";
  public static final String DESCRIPTION = "DESCRIPTION";


  /** Field column index*/
  public static final int ID_IDX = 1;
  public static final int OPTION_ID_IDX = 2;
  public static final int OPTION_NAME_IDX = 3;
  public static final int OPTION_TYPE_IDX = 4;
  public static final int VENDOR_CLASS_IDX = 5;
  public static final int ISMULTIVALUED_IDX = 6;
  public static final int OPTION_RANGE_IDX = 7;
  public static final int DESCRIPTION_IDX = 8;

}
