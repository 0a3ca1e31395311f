package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/** Finds the activity of a given app that takes a share intent. */
public final class ShareIntentResolver {
    private ShareIntentResolver() {
    }

    /** The class name of the first activity of packageName that handles the intent, or null. */
    public static String resolveTarget(Context context, Intent intent, String packageName) {
        if (context == null || intent == null || packageName == null) {
            return null;
        }
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null) {
            return null;
        }
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null && packageName.equals(info.activityInfo.packageName)) {
                return info.activityInfo.name;
            }
        }
        return null;
    }
}
