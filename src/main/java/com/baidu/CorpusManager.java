package com.baidu;

/**
 * Where the corpus module of the AR features lives (its folder and native library path) and
 * whether it may be used.
 */
public final class CorpusManager {
    private static String dir;
    private static String soPath;
    private static boolean enabled;

    private CorpusManager() {
    }

    public static void init(String moduleDir) {
        dir = moduleDir;
    }

    public static void setSoPath(String path) {
        soPath = path;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled && dir != null;
    }

    public static String getDir() {
        return dir;
    }

    public static String getSoPath() {
        return soPath;
    }
}
