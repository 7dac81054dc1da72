package com.adventnet.oputils;

/**
 * Constants for RouterCLI, with eleven columns at positions 1 to 11 in declaration order.
 */
public final class ROUTERCLI
{

    /**
     * Private so no instance can be made.
     */
    private ROUTERCLI() {}

    public static final String TABLE = "RouterCLI";

    /** <p> Field RID</p> 
     */
    public static final String RID = "RID";

    /**
     * RID is position 1, and every other index counts up from it without gaps. Inserting a column
     * means renumbering all later indexes.
     */
    public static final int RID_IDX = 1;

    /** <p> Field DEVICETYPE</p> 
     */
    public static final String DEVICETYPE = "DEVICETYPE";

    public static final int DEVICETYPE_IDX = 2;

    /** <p> Field USERNAME</p> 
     */
    public static final String USERNAME = "USERNAME";

    public static final int USERNAME_IDX = 3;

    /** <p> Field PASSWORD</p> 
     */
    public static final String PASSWORD = "PASSWORD";

    public static final int PASSWORD_IDX = 4;

    /** <p> Field SYSPROMPT</p> 
     */
    public static final String SYSPROMPT = "SYSPROMPT";

    public static final int SYSPROMPT_IDX = 5;

    /** <p> Field ENABPASSWORD</p> 
     */
    public static final String ENABPASSWORD = "ENABPASSWORD";

    public static final int ENABPASSWORD_IDX = 6;

    /** <p> Field ENABSYSPROMPT</p> 
     */
    public static final String ENABSYSPROMPT = "ENABSYSPROMPT";

    public static final int ENABSYSPROMPT_IDX = 7;

    /** <p> Field ENUSERNAME</p> 
     */
    public static final String ENUSERNAME = "ENUSERNAME";

    public static final int ENUSERNAME_IDX = 8;

    /** <p> Field CLISESSIONTYPE</p> 
     */
    public static final String CLISESSIONTYPE = "CLISESSIONTYPE";

    public static final int CLISESSIONTYPE_IDX = 9;

    /** <p> Field CLIPORTNO</p> 
     */
    public static final String CLIPORTNO = "CLIPORTNO";

    public static final int CLIPORTNO_IDX = 10;

    /** <p> Field CLITIMEOUT</p> 
     */
    public static final String CLITIMEOUT = "CLITIMEOUT";

    public static final int CLITIMEOUT_IDX = 11;

}
