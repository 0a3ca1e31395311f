package com.baidu;

import java.io.File;

/**
 * Where downloaded operating (promotion) resources are kept: one file per resource type and item
 * id under the private files folder.
 */
public final class FilePaths {

    private FilePaths() {
    }

    public static String getPath(byte type, int id) {
        return PathManager.getInstance().getPrivateFilesPath("operating" + File.separator + type + "_" + id);
    }

    /** The path of the resource when it has been downloaded, else null. */
    public static String getLocalPath(byte type, int id) {
        String path = getPath(type, id);
        return new File(path).exists() ? path : null;
    }
}
