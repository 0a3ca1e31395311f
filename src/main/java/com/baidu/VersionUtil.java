package com.baidu;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONObject;

/** The app's version for pages that ask for it. */
public final class VersionUtil {

    private VersionUtil() {
    }

    /** The version name as a JavaScript string literal ("" quoted when unknown). */
    public static String getVersion(Context context) {
        String name = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                name = info.versionName;
            }
        } catch (Exception e) {
            // unknown package: empty version
        }
        return JSONObject.quote(name);
    }
}
