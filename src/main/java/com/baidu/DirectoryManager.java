/*
 * Builds a fixed table of storage directories at construction and hands them out by string key.
 * Internal files, cache and a config subfolder are always present, the app-specific external ones
 * only when Android reports them, plus one shared external folder.
 */
package com.baidu;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public class DirectoryManager {
    private HashMap<String, Directory> directories;

    public DirectoryManager(Context context) {
        directories = new HashMap<>(3);
        init(context);
    }

    private void init(Context context) {
        // Every path ends with the separator, so callers can append a file name directly; a files
        // directory F gives the config entry F, separator, .config, separator.
        directories.put("private_internal_files",
                new PathDirectory(context.getFilesDir().getPath() + File.separator));
        directories.put("private_internal_cache",
                new PathDirectory(context.getCacheDir().getPath() + File.separator));
        directories.put("private_internal_config",
                new PathDirectory(context.getFilesDir().getPath() + File.separator
                        + ".config" + File.separator));
        // Android returns null here when shared storage is unavailable, so these keys can be
        // missing.
        File externalFilesDir = context.getExternalFilesDir("");
        if (externalFilesDir != null) {
            directories.put("private_external_files",
                    new PathDirectory(externalFilesDir.getAbsolutePath() + File.separator));
        }
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            directories.put("private_external_cache",
                    new PathDirectory(externalCacheDir.getAbsolutePath() + File.separator));
        }
        directories.put("global_external",
                new ExternalDirectory(Environment.getExternalStorageDirectory().getPath() + "/baidu/ime/"));
    }

    /**
     * Null for an unknown key or for an external key skipped in init.
     */
    public Directory getDirectory(String type) {
        return directories.get(type);
    }
}
