/*
 * Holds mutable integer message codes, each named for the decimal value of its hex literal (0x2001
 * is 8193). AD_COUNT_TYPE is copied from CODE_12289 when the class initializes, so reassigning
 * CODE_12289 later does not change it.
 */
package com.baidu;

public class MessageCodes {
    public static int CODE_8193 = 0x2001;
    public static int CODE_8194 = 0x2002;
    public static int CODE_8195 = 0x2003;
    public static int CODE_8196 = 0x2004;
    public static int CODE_8197 = 0x2005;
    public static int CODE_8198 = 0x2006;
    public static int CODE_8199 = 0x2007;
    public static int CODE_8200 = 0x2008;
    public static int CODE_4097 = 0x1001;
    public static int CODE_12289 = 0x3001;
    public static int CODE_12290 = 0x3002;
    public static int CODE_12291 = 0x3003;
    public static int CODE_12292 = 0x3004;
    /** Category of the ad count records (AdCountInfo). */
    public static int AD_COUNT_TYPE = CODE_12289;
}
