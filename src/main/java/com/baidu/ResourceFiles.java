package com.baidu;

import android.content.Context;

import java.io.File;

/** FileStore's helpers plus the ones the symbol and scene data need. */
public final class ResourceFiles extends FileStore {

    private ResourceFiles() {
    }

    /**
     * Copies the asset to the private files path {@code name} unless that file is there already;
     * false when it is still missing.
     */
    public static boolean copyAssetIfMissing(Context context, String asset, String name) {
        String target = PathManager.getInstance().getPrivateFilesPath(name);
        if (new File(target).exists()) {
            return true;
        }
        return BaseFileUtils.copyAsset(context, asset, target);
    }

    /** The file's lines, null when it can't be read. */
    public static String[] readStringList(String path) {
        byte[] data = BaseFileUtils.readBytes(path);
        if (data == null) {
            return null;
        }
        return new String(data).split("\r?\n");
    }
}
