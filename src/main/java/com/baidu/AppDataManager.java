package com.baidu;

import android.content.Context;

import java.io.File;

/**
 * The app's own data folders, made sure to exist once the input service starts (kept in
 * InputCoreManager.appDataManager).
 */
public class AppDataManager {
    private final Context context;

    public AppDataManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ensureDir(this.context.getFilesDir());
        ensureDir(this.context.getCacheDir());
    }

    private static void ensureDir(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }
}
