/*
 * Reads the app's version name, the device memory state and the screen density, for use in
 * reports.
 */
package com.baidu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Facts about the app and the device for reports.
 */
public final class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    /** The app's version name, or "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null when the package declares none, so it becomes "" like a
            // failed lookup.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // If the service is missing, the MemoryInfo is returned with its default zero and false
        // fields.
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info;
    }

    public static float getScreenDensity() {
        // Uses the system resources, so no Context is needed; the result is the density factor,
        // such as 2.0 for 320 dpi.
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
