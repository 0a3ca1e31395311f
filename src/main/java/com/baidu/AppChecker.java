package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.input_heisha.R;

import java.util.List;

/**
 * Checks on the share targets installed on the device.
 */
public class AppChecker {

    /**
     * Platforms 1 and 2 ask the WeChat link, 3 to 5 look for the target package, the system share
     * (6) is always there.
     */
    public static boolean isAppInstalled(Context context, int platform) {
        if (platform == 1 || platform == 2) {
            return AppInit.isWeChatInstalled();
        }
        String pkg = PackageNames.getPackageName(platform);
        if (pkg == null) {
            return true;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The activity of pkgName that takes this send intent, or null when it has none. */
    public static String getShareActivityName(Context context, Intent intent, String pkgName) {
        if (pkgName == null) {
            return null;
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list != null) {
            for (ResolveInfo info : list) {
                if (info.activityInfo != null && pkgName.equals(info.activityInfo.packageName)) {
                    return info.activityInfo.name;
                }
            }
        }
        return null;
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** The thumbnail used when a shared item has none of its own. */
    public static Bitmap getDefaultThumb(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.noti);
    }
}
