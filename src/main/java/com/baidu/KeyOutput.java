package com.baidu;

/** The key a panel selection sends on: its code and whether it commits at once. */
public class KeyOutput {
    public static int keyCode;
    public static boolean commitFlag;
}
