package com.baidu;

import android.content.Context;

/**
 * File helpers of the emoji data and corpus code, on top of BaseFileUtils: paths are plain file
 * paths, asset names land in the private files folder.
 */
public class FileStore {

    public static boolean delete(String path) {
        return BaseFileUtils.delete(path);
    }

    /** Copies each named asset to the private files folder under the same name. */
    public static boolean extractAssets(Context context, String[] names) {
        if (context == null || names == null) {
            return false;
        }
        boolean ok = true;
        for (String name : names) {
            if (name != null) {
                ok &= BaseFileUtils.copyAsset(context, name, PathManager.getInstance().getPrivateFilesPath(name));
            }
        }
        return ok;
    }

    /** The file's bytes, null when it can't be read; deleteAfter removes it once read. */
    public static byte[] readBytes(String path, boolean deleteAfter) {
        byte[] data = BaseFileUtils.readBytes(path);
        if (deleteAfter && data != null) {
            BaseFileUtils.delete(path);
        }
        return data;
    }

    public static byte[] readFileBytes(String path) {
        return BaseFileUtils.readBytes(path);
    }

    public static boolean writeBytes(String path, byte[] data) {
        return data != null && BaseFileUtils.writeBytes(data, path);
    }

    public static boolean writeFile(String path, byte[] data) {
        return writeBytes(path, data);
    }
}
