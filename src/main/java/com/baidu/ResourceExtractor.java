package com.baidu;

import android.content.Context;

/**
 * File and asset reading under the name some callers use: the work is done by
 * {@link AssetInstaller}.
 */
public final class ResourceExtractor {
    private ResourceExtractor() {
    }

    public static String[] decodeStringTable(Context context, String name) {
        return AssetInstaller.decodeStringTable(context, name);
    }

    public static void delete(String path) {
        AssetInstaller.delete(path);
    }

    public static byte[] readFile(String path, boolean flag) {
        return AssetInstaller.readFile(path, flag);
    }

    /** Reads a bundled string list (one entry a line) by its asset name. */
    public static String[] readAsset(Context context, String name) {
        return AssetInstaller.loadStringList(context, name);
    }
}
