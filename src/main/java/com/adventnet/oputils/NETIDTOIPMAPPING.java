/*
 * Holds the NETIDToIPMapping table name and its two columns as static constants, with NETID at
 * position 1 and ADDRINLONG at position 2.
 */
package com.adventnet.oputils;

public final class NETIDTOIPMAPPING
{

    private NETIDTOIPMAPPING() {}

    public static final String TABLE = "NETIDToIPMapping";

    /** <p> Field NETID</p> 
     */
    public static final String NETID = "NETID";

    public static final int NETID_IDX = 1;

    /** <p> Field ADDRINLONG</p> 
     */
    public static final String ADDRINLONG = "ADDRINLONG";

    public static final int ADDRINLONG_IDX = 2;

}
