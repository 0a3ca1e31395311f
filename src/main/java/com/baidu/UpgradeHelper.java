package com.baidu;

import android.content.Context;

import java.io.File;

/**
 * Work done once when a new app version starts for the first time: cached files of the old
 * version are dropped and the upgrade time is recorded.
 */
public final class UpgradeHelper {
    private static UpgradeHelper instance;
    private final Context context;

    private UpgradeHelper(Context context) {
        this.context = context;
    }

    public static synchronized UpgradeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UpgradeHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void onUpgrade() {
        File cacheDir = context.getCacheDir();
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
        context.getSharedPreferences("upgrade_helper", Context.MODE_PRIVATE).edit()
                .putLong("last_upgrade_time", System.currentTimeMillis()).apply();
    }
}
