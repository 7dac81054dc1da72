package com.adventnet.oputils;

/**
 * Table name, column names and 1-based indexes for ADRemoteDomainControllers; each index must
 * match its column's position.
 */
public final class ADREMOTEDOMAINCONTROLLERS
{
  private ADREMOTEDOMAINCONTROLLERS() {}

  /**Name of the table*/
  public static final String TABLE = "ADRemoteDomainControllers";

  /**Name of the fields*/
  public static final String RDC_ID = "RDC_ID";
  public static final String AD_ID = "AD_ID";
  public static final String REMOTE_DOMAIN_CONTROLLER_NAME = "REMOTE_DOMAIN_CONTROLLER_NAME";


  /** Field column index*/
  public static final int RDC_ID_IDX = 1;
  public static final int AD_ID_IDX = 2;
  public static final int REMOTE_DOMAIN_CONTROLLER_NAME_IDX = 3;

}
