/*
 * Static permission helpers that ask PermissionRequester using the context held by the
 * PermissionManager singleton, so PermissionManager.configure() must run before they are used.
 */
package com.baidu;

import android.Manifest;
import android.content.Context;
import android.os.Build;

public class PermissionUtil {

    private static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean checkSelfPermission(String permission) {
        return PermissionRequester.hasPermission(PermissionManager.getInstance().getContext(), permission);
    }
    public static boolean checkAllPermissions(String ...permissions) {
        // Below Android M, permissions are granted at install, so true is returned without
        // checking. From M on, a null or empty list gives false; otherwise every permission must
        // be held.
        boolean checked = isMarshmallowOrLater();
        if (!checked) {
            return true;
        }
        int length = permissions == null ? 0 : permissions.length;
        if (length > 0) {
            for (String permission : permissions) {
                checked &= checkSelfPermission(permission);
            }
            return checked;
        }
        return false;
    }

    /** Same as checkAllPermissions. */
    public static boolean isAllGranted(String[] permissions) {
        return checkAllPermissions(permissions);
    }

    public static boolean hasStoragePermission() {
        PermissionManager manager = PermissionManager.getInstance();
        // With skipStorageCheck configured, storage counts as granted without asking the system.
        if (manager.isStorageSkipped()) {
            return true;
        }
        return checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean openAppSettings() {
        PermissionManager manager = PermissionManager.getInstance();
        Context context = manager.getContext();
        PermissionRequester.openPermissionSettings(context);
        return true;
    }

    public static boolean allGranted(boolean[] grantResults) {
        // An empty array gives true.
        boolean allAccepted = true;
        for (boolean granted : grantResults) {
            allAccepted &= granted;
        }
        return allAccepted;
    }

    public static boolean hasContactsPermission() {
        return checkSelfPermission(Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasRecordAudioPermission() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO);
    }

    public static boolean requestRecordAudio(PermissionCheckListener checkCallback) {
        // Returns false when nothing needs asking. Otherwise it starts a direct request for bit 8
        // (RECORD_AUDIO) and returns true, even if request() drops it on the lock screen or during
        // another request.
        if (hasRecordAudioPermission()) {
            return false;
        } else {
            PermissionManager permissionManager = PermissionManager.getInstance();
            permissionManager.request(permissionManager.getPermissionsFor(8),
                    8,
                    checkCallback, true);
            return true;
        }
    }
}
