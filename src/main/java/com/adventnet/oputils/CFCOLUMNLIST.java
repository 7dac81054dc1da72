/*
 * Names the CFColumnList table and its ten columns, each with a matching position constant
 * numbered from 1 in the order the names are declared.
 */
package com.adventnet.oputils;

public final class CFCOLUMNLIST
{
  private CFCOLUMNLIST() {}

  /**Name of the table*/
  public static final String TABLE = "CFColumnList";

  /**Name of the fields*/
  public static final String COLUMN_ID = "COLUMN_ID";
  /**
   * TABLE_ID is a column name, distinct from the class's TABLE constant, which holds the table's
   * own name.
   */
  public static final String TABLE_ID = "TABLE_ID";
  public static final String COLUMN_NAME = "COLUMN_NAME";
  public static final String COLUMN_DESC = "COLUMN_DESC";
  public static final String DTYPE_ID = "DTYPE_ID";
  public static final String SIZE = "SIZE";
  public static final String DEFAULT_VALUE = "DEFAULT_VALUE";
  public static final String ALLOWED_VALUES = "ALLOWED_VALUES";
  public static final String COLOR_CODE = "COLOR_CODE";
  public static final String ISMANDATORY = "ISMANDATORY";


  /** Field column index*/
  public static final int COLUMN_ID_IDX = 1;
  public static final int TABLE_ID_IDX = 2;
  public static final int COLUMN_NAME_IDX = 3;
  public static final int COLUMN_DESC_IDX = 4;
  public static final int DTYPE_ID_IDX = 5;
  public static final int SIZE_IDX = 6;
  public static final int DEFAULT_VALUE_IDX = 7;
  public static final int ALLOWED_VALUES_IDX = 8;
  public static final int COLOR_CODE_IDX = 9;
  /**
   * ISMANDATORY is declared last, so 10 is the highest index here and equals the column count.
   */
  public static final int ISMANDATORY_IDX = 10;

}
