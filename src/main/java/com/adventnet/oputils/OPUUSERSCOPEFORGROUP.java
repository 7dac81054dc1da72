/*
 * Gives the OpUUserScopeForGroup table name, four column names and their 1-based positions as
 * static constants. The layout matches OpUUserScopeForDevice except that position 3 is GROUP_ID
 * instead of DEVICE_ID.
 */
package com.adventnet.oputils;

public final class OPUUSERSCOPEFORGROUP
{

    private OPUUSERSCOPEFORGROUP() {}

    public static final String TABLE = "OpUUserScopeForGroup";

    /** <p> Field TOOL_ID</p> 
     */
    public static final String TOOL_ID = "Tool_ID";

    /**
     * Spelled "Tool_ID" in mixed case, as in the device table.
     */
    public static final int TOOL_ID_IDX = 1;

    /** <p> Field USER_ID</p> 
     */
    public static final String USER_ID = "USER_ID";

    public static final int USER_ID_IDX = 2;

    /** <p> Field GROUP_ID</p> 
     */
    public static final String GROUP_ID = "GROUP_ID";

    public static final int GROUP_ID_IDX = 3;

    /** <p> Field WRITE_ACCESS</p> 
     */
    public static final String WRITE_ACCESS = "WRITE_ACCESS";

    public static final int WRITE_ACCESS_IDX = 4;

}
