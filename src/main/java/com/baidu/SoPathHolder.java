/*
 * Static holder for a path string; getSoPath returns null until setSoPath runs.
 */
package com.baidu;

public class SoPathHolder {
    private static String soPath;
    public static void setSoPath(String path) {
        soPath = path;
    }
    public static String getSoPath() {
        return soPath;
    }
}
