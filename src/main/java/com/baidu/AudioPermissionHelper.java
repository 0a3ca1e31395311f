/*
 * Checks and requests the microphone and external-storage write permissions as one group, so the
 * check and the request always cover the same REQUIRED_PERMISSIONS set.
 */
package com.baidu;

import android.Manifest;
import android.app.Activity;

public class AudioPermissionHelper {

    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public boolean hasAudioPermissions() {
        return PermissionUtil.checkAllPermissions(REQUIRED_PERMISSIONS);
    }

    public void requestAudioPermissions(Activity activity, int requestCode) {
        CompatPermissionRequester.requestPermissions(activity, REQUIRED_PERMISSIONS, requestCode);
    }
}
