package com.baidu;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks the user for runtime permissions; the answer comes to the activity's
 * onRequestPermissionsResult with the request code.
 */
public class CompatPermissionRequester {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity == null || permissions == null || permissions.length == 0) {
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void request(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }
}
