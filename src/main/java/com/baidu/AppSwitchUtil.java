/*
 * Holds shared constants for app switching: a download path, preference name, package name and the
 * -1 "no selection" index. Also provides helpers to check connectivity, pack version strings into
 * a number and query the activities that handle an intent.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import java.util.List;

public final class AppSwitchUtil {

    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    public static final String appSwitchDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/baidu/appswitch/";

    public static String apkPath = appSwitchDir + "BaiduBrowser.apk";

    public static final int INVALID_POSITION = -1;

    public static String prefsName = "com.baidu.android.appswitchsdk:web";

    public static final String APPSWITCH_PACKAGE = "com.baidu.browser.apps";

    public static boolean isWifiConnected(final Context context) {
        final ConnectivityManager conManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = conManager.getActiveNetworkInfo();
        // A missing or unavailable network shows a toast and returns false, while a connected
        // non-Wi-Fi network returns false silently.
        if (netInfo != null && netInfo.isAvailable()) {
            return netInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } else {
            final int stringId = ResourceIds.getStringId(context, "sailor_appswitch_no_network");
            Toast.makeText(context, context.getResources().getString(stringId), Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    
    public static long parseVersion(String version) {
        // Packs four dot-separated numbers into one value
        long [] v = new long[4];
        String [] segs = version.split("\\.", 4);
        v[0] = Long.parseLong(segs[0]);
        v[1] = Long.parseLong(segs[1]);
        v[2] = Long.parseLong(segs[2]);
        v[3] = Long.parseLong(segs[3]);
        return (v[0] << 48) | (v[1] << 32) | (v[2] << 16) | v[3];
    }

    public static List<ResolveInfo> queryActivities(final Context context, final Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY restricts results to activities that accept the default category,
        // which are the ones an implicit start could launch.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

}
