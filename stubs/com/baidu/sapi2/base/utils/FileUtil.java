// Stand-in for the account sign-in SDK (not available): its file helper: deletes a file or a folder with
// what it holds.
package com.baidu.sapi2.base.utils;

import java.io.File;

public class FileUtil {
    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteFile(c);
            }
        }
        return file.delete();
    }
}
