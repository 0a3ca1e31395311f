package com.baidu;

import android.content.Context;

import java.io.File;

/**
 * Work done when the service exits: the loose temporary files in the cache folder are removed
 * (folders, such as the image cache, stay).
 */
public final class CleanupHelper {
    private CleanupHelper() {
    }

    public static void cleanup(Context context) {
        File cacheDir = context.getCacheDir();
        File[] files = cacheDir != null ? cacheDir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
