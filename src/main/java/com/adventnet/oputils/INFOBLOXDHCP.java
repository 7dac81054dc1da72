/*
 * Names the InfobloxDHCP table and its eight columns as string constants. Each column name is
 * paired with an int giving that column's position, so callers can refer to a column by name or by
 * index from one place.
 */
package com.adventnet.oputils;

public final class INFOBLOXDHCP
{

    /**
     * The private constructor keeps the class from being instantiated, since it holds only static
     * constants.
     */
    private INFOBLOXDHCP() {}

    public static final String TABLE = "InfobloxDHCP";

    /** <p> Field INFOBLOXDHCP_ID</p> 
     */
    public static final String INFOBLOXDHCP_ID = "InfobloxDHCP_ID";

    /**
     * Positions start at 1, not 0, and follow the declaration order, ending at 8 for
     * LAST_UPDATED_TIME.
     */
    public static final int INFOBLOXDHCP_ID_IDX = 1;

    /** <p> Field IPADDRESS</p> 
     */
    public static final String IPADDRESS = "IPADDRESS";

    public static final int IPADDRESS_IDX = 2;

    /** <p> Field USERNAME</p> 
     */
    public static final String USERNAME = "USERNAME";

    public static final int USERNAME_IDX = 3;

    /** <p> Field PASSWORD</p> 
     */
    public static final String PASSWORD = "PASSWORD";

    public static final int PASSWORD_IDX = 4;

    /** <p> Field VERSION</p> 
     */
    public static final String VERSION = "VERSION";

    public static final int VERSION_IDX = 5;

    /** <p> Field TIMEOUT</p> 
     */
    public static final String TIMEOUT = "TIMEOUT";

    public static final int TIMEOUT_IDX = 6;

    /** <p> Field RETRIES</p> 
     */
    public static final String RETRIES = "RETRIES";

    public static final int RETRIES_IDX = 7;

    /** <p> Field LAST_UPDATED_TIME</p> 
     */
    public static final String LAST_UPDATED_TIME = "LAST_UPDATED_TIME";

    public static final int LAST_UPDATED_TIME_IDX = 8;

}
