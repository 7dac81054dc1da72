/*
 * Gives the OpUUserScopeForDevice table name, four column names and their 1-based positions as
 * static constants. The class cannot be instantiated and only carries these values.
 */
package com.adventnet.oputils;

public final class OPUUSERSCOPEFORDEVICE
{

    private OPUUSERSCOPEFORDEVICE() {}

    public static final String TABLE = "OpUUserScopeForDevice";

    /** <p> Field TOOL_ID</p> 
     */
    public static final String TOOL_ID = "Tool_ID";

    /**
     * The stored column name is spelled "Tool_ID" in mixed case, which does not match the
     * upper-case constant name.
     */
    public static final int TOOL_ID_IDX = 1;

    /** <p> Field USER_ID</p> 
     */
    public static final String USER_ID = "USER_ID";

    public static final int USER_ID_IDX = 2;

    /** <p> Field DEVICE_ID</p> 
     */
    public static final String DEVICE_ID = "DEVICE_ID";

    public static final int DEVICE_ID_IDX = 3;

    /** <p> Field WRITE_ACCESS</p> 
     */
    public static final String WRITE_ACCESS = "WRITE_ACCESS";

    public static final int WRITE_ACCESS_IDX = 4;

}
