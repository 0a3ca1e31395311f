package com.baidu;

import android.content.Context;

/**
 * The installer of the bundled engine files under the name some callers use: the work is done by
 * {@link AssetInstaller}.
 */
public final class ResourceInstaller {
    private ResourceInstaller() {
    }

    public static boolean hasMissingFile(Context context, String[] files) {
        return AssetInstaller.hasMissingFile(context, files);
    }

    public static int[] prepareResources(Context context, String[] iptFiles, int[] ids, String[] sysFiles, String[] iptDirs) {
        return AssetInstaller.prepareResources(context, iptFiles, ids, sysFiles, iptDirs);
    }

    public static void deleteDictFile(String path) {
        AssetInstaller.deleteDictFile(path);
    }

    public static byte[] readFile(String path, boolean flag) {
        return AssetInstaller.readFile(path, flag);
    }
}
