/*
 * Runs one runtime-permission request described by its launch intent: a string list under
 * "permission", an int under "permission_code" and a "direct_request" flag. Depending on the
 * manager's AI-style switch, it either shows an explanation dialog first or asks the system at
 * once. It collects the results into the permissions and grantResults arrays and records in
 * preferences which codes have been asked. Everything is then forwarded to PermissionManager, with
 * this activity as the result listener. A grant finishes the activity, while a denial may show a
 * PermissionResultDialog leading to app settings, and finish, onStop and onDestroy all reset the
 * manager.
 */
package com.baidu.input.mpermissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.PermissionRequester;
import com.baidu.PrefsHolder;
import com.baidu.PermissionResultListener;
import com.baidu.IndexChangeListener;
import com.baidu.PermissionManager;
import com.baidu.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImePermissionActivity extends Activity implements PermissionResultListener {
    private String[] permissions;
    private int[] grantResults;
    private AlertDialog permissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While the screen is locked the activity closes without asking anything; otherwise the
        // window feature must be requested here, before any content is set.
        if (PermissionManager.getInstance().isLockScreen()) {
            finish();
        } else {
            requestWindowFeature(1);
            handleIntent();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void handleIntent() {
        Intent intent = getIntent();
        ArrayList<String> permissions = intent.getStringArrayListExtra("permission");
        boolean directRequest = intent.getBooleanExtra("direct_request", false);

        // A missing or empty list ends the activity at once after telling the listener
        // onRangeChanged(1, -1); no results reach the manager in that case.
        if (permissions == null || permissions.size() == 0) {
            IndexChangeListener listener = PermissionManager.getInstance().getListener();
            if (listener != null) {
                listener.onRangeChanged(1, -1);
            }
            finish();
            return;
        }

        int code = intent.getIntExtra("permission_code", 0);

        /* start to request */
        IndexChangeListener listener = PermissionManager.getInstance().getListener();
        if (listener != null) {
            listener.onItemRemoved(code);
        }

        if (PermissionManager.getInstance().isAiStyle()) {//ai 项目用
            requestPermissionsWithReason(permissions, directRequest, code);
        } else {
            requestPermissionsWithRationale(permissions, directRequest, code);
        }
    }

    private void requestPermissionsWithReason(ArrayList<String> permissions, boolean directRequest, int code) {
        int size = permissions.size();
        this.permissions = new String[size];
        // Both arrays are sized to the request. grantResults starts as all zeros, which equals
        // PERMISSION_GRANTED, until recordGrantResult, an empty (interrupted) result or
        // onReasonDeclined overwrites it.
        this.grantResults = new int[size];
        permissions.toArray(this.permissions);

        // Only codes 257 and 258 get the AI explanation dialog, which has no decline button, so
        // confirming it is the only way on; any other code is requested from the system
        // immediately.
        if (code == 257 || code == 258) {
            permissionDialog = new AIPermissionReasonDialog(permissions, this, null,
                    dialog -> onAiReasonConfirmed(code, dialog)
                    , code);
            permissionDialog.show();
        } else {
            PermissionRequester.requestPermissions(this, this.permissions, code);
        }
    }

    private void onAiReasonConfirmed(int code, AlertDialog dialog) {
        dialog.dismiss();
        PermissionRequester.requestPermissions(ImePermissionActivity.this, ImePermissionActivity.this.permissions, code);
    }

    private void requestPermissionsWithRationale(ArrayList<String> permissions, boolean directRequest, int code) {
        int size = permissions.size();
        // A single permission checks the rationale for itself, while a batch checks only
        // READ_CONTACTS to decide on the dialog; in both cases directRequest=true skips the dialog
        // and goes straight to the system request.
        if (size == 1) {
            this.permissions = new String[size];
            this.grantResults = new int[size];

            this.permissions[0] = permissions.get(0);
            if (shouldShowRequestPermissionRationale(this.permissions[0])
                    && !directRequest) {
                permissionDialog = new PermissionReasonDialog(ImePermissionActivity.this, null, new PermissionReasonDialog.ReasonListener() {
                    @Override
                    public void onContinue(AlertDialog dialog) {
                        dialog.dismiss();
                        PermissionRequester.requestPermissions(ImePermissionActivity.this,
                                ImePermissionActivity.this.permissions, code);
                    }

                    @Override
                    public void onClose(AlertDialog dialog) {
                        onReasonDeclined(code, dialog);
                    }
                }, code);
                permissionDialog.show();
            } else {
                PermissionRequester.requestPermissions(this, this.permissions, code);
            }
        } else {
            this.permissions = new String[size];
            this.grantResults = new int[size];
            permissions.toArray(this.permissions);
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                    && !directRequest) {
                permissionDialog = new PermissionReasonDialog(ImePermissionActivity.this, null, new PermissionReasonDialog.ReasonListener() {
                    @Override
                    public void onContinue(AlertDialog dialog) {
                        dialog.dismiss();
                        PermissionRequester.requestPermissions(ImePermissionActivity.this,
                                ImePermissionActivity.this.permissions, code);
                    }

                    @Override
                    public void onClose(AlertDialog dialog) {
                        onReasonDeclined(code, dialog);
                    }
                }, code);
                permissionDialog.show();
            } else {
                PermissionRequester.requestPermissions(this, this.permissions, code);
            }
        }
    }

    /**
     * Closing the rationale dialog counts as refusing everything: every slot becomes
     * PERMISSION_DENIED and the normal result path runs with this activity's own arrays, so the
     * manager and listener see the same flow as a real denial.
     */
    private void onReasonDeclined(int code, AlertDialog dialog) {
        dialog.dismiss();
        Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);
        handlePermissionResults(code, permissions, grantResults);
    }

    /**
     * Records the results of a permission request and forwards them.
     * @param code request code
     * @param permissions requested permissions
     * @param grantResults grant result for each permission
     */
    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        // An empty result array means the system request was interrupted; the listener hears
        // onRangeChanged(2, code) before the usual handling, which then marks every slot denied.
        if (grantResults.length == 0) {
            IndexChangeListener listener = PermissionManager.getInstance().getListener();
            if (listener != null) {
                listener.onRangeChanged(2, code);
            }
        }

        handlePermissionResults(code, permissions, grantResults);
    }

    private void handlePermissionResults(int code, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            Arrays.fill(this.grantResults, PackageManager.PERMISSION_DENIED);
        }
        // Results are matched back by name, so the system's order need not match the request
        // order.
        for (int i = 0; i < permissions.length; i++) {
            recordGrantResult(permissions[i], grantResults[i]);
        }
        // The requested flag is written whatever the outcome. The manager then receives this
        // activity's arrays, not the system's, so any permission the system omitted keeps the
        // value its slot already had.
        saveGrantedFlag(code);
        PermissionManager.getInstance().handleScene(code);
        PermissionManager.getInstance().onRequestPermissionsResult(code, this.permissions, this.grantResults, this);
        IndexChangeListener listener = PermissionManager.getInstance().getListener();
        if (listener != null) {
            listener.onItemInserted(code);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean shouldShowRequestPermissionRationaleSys(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return false;
        }

        // no rationale is ever shown for audio
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return false;
        }

        if (super.shouldShowRequestPermissionRationale(permission)) return true;

        // bits of permissions that were already requested once
        int permissions = PrefsHolder.prefs.getInt(254, 0);
        boolean result;
        // Besides the platform answer, a listed permission also returns true while its bit is
        // still clear in the int stored under key 254, and saveGrantedFlag sets that bit. For
        // example, with a stored 0, READ_CONTACTS returns true because 0 & 0x20 is 0. After
        // saveGrantedFlag(64) stores 0x20 it returns false unless the platform says otherwise.
        // Unlisted permissions return false.
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                result = (permissions & 1) == 0;
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                result = (permissions & 2) == 0;
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                result = (permissions & 4) == 0;
                break;
            case Manifest.permission.RECORD_AUDIO:
                return false;
            case Manifest.permission.READ_CONTACTS:
                result = (permissions & 0x20) == 0;
                break;
            case Manifest.permission.CAMERA:
                result = (permissions & 0x10) == 0;
                break;
            default:
                return false;
        }
        PrefsHolder.prefs.apply();

        return result;
    }

    /**
     * Every matching slot is updated, so duplicate names all take the result; a name that is not
     * in the request is ignored.
     */
    private void recordGrantResult(String permission, int result) {
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(permission)) {
                grantResults[i] = result;
            }
        }
    }

    @Override
    public void finish() {
        // The dialog is dismissed before finishing so its window does not outlive the activity;
        // overridePendingTransition(0, 0) removes the exit animation.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        PermissionManager.getInstance().reset();
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // reset is called from onStop as well as from finish and onDestroy, so it runs as soon as
        // the activity leaves the screen even when it is not finishing, and it may run more than
        // once.
        PermissionManager.getInstance().reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PermissionManager.getInstance().reset();

        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        finish();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A dialog follows only when the reported list is non-empty and getDeniedDialogCode
        // returns a positive code; its confirm button finishes the activity first and then opens
        // app settings.
        int code = getDeniedDialogCode(requestCode);
        if (perms == null || perms.size() == 0 || code <= 0) {
            finish();
        } else {
            permissionDialog = new PermissionResultDialog(ImePermissionActivity.this, null, new PermissionResultDialog.ResultListener() {
                @Override
                public void onCancel(AlertDialog dialog) {
                    finish();
                }

                @Override
                public void onConfirm(AlertDialog dialog) {
                    ImePermissionActivity.this.finish();

                    PermissionUtil.openAppSettings();
                }
            }, code);
            permissionDialog.show();
        }
    }

    /**
     * according to current requestCode judge show which code dialog
     * @param requestCode
     * @return current code return corresponding permissions value(0 means
     * that don't show the dialog)
     *
     */
    private int getDeniedDialogCode(int requestCode) {
        // Returns the refusal-dialog code from what is still missing, or 0 for no dialog. For 68,
        // contacts and location both missing gives 68, only contacts gives 64, only location gives
        // 4, and neither gives 0. For 8, missing storage gives 2 if audio is granted and 8 if
        // audio is also missing; with storage granted it stays 8. Codes 32, 128, 256, 257 and 258
        // get no dialog, and any other code is returned unchanged.
        if (requestCode == 68) {
            boolean contacts = !PermissionUtil.checkSelfPermission(Manifest.permission.READ_CONTACTS);
            boolean location = !PermissionUtil.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (contacts && location) {
                return 68;
            } else if (contacts) {
                return 64;
            } else if (location) {
                return 4;
            } else {
                return 0;
            }
        } else if (requestCode == 256) {
            return 0;
        } else if (requestCode == 64) {
            if (!PermissionUtil.checkSelfPermission(Manifest.permission.READ_CONTACTS)) {
                return 64;
            } else {
                return 0;
            }
        } else if (requestCode == 8) {
            if (!PermissionUtil.hasStoragePermission()
                    && !PermissionUtil.checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
                return requestCode;
            } else if (!PermissionUtil.hasStoragePermission()) {
                return 2;
            } else {
                return requestCode;
            }
        } else if (requestCode == 32) {
            return 0;
        } else if (128 == requestCode) {
            return 0;
        } else if (257 == requestCode) {
            return 0;
        } else if (258 == requestCode) {
            return 0;
        }
        return requestCode;
    }

    /**
     * @param code
     * @return true if the requested flag was saved, or false
     */
    private boolean saveGrantedFlag(int code) {
        // Sets the bit for codes 1, 2, 4, 16 and 64 (64 maps to 0x20) and writes it back; code 8
        // and any other code change nothing and return false. Example: with 0x01 stored, code 4
        // stores 0x05.
        int permissions = PrefsHolder.prefs.getInt(254, 0);
        switch (code) {
            case 1:
                permissions |= 1;
                PrefsHolder.prefs.putIntAt(254, permissions);
                break;
            case 2:
                permissions |= 2;
                PrefsHolder.prefs.putIntAt(254, permissions);
                break;
            case 4:
                permissions |= 4;
                PrefsHolder.prefs.putIntAt(254, permissions);
                break;
            case 8:
                return false;
            case 64:
                permissions |= 0x20;
                PrefsHolder.prefs.putIntAt(254, permissions);
                break;
            case 16:
                permissions |= 0x10;
                PrefsHolder.prefs.putIntAt(254, permissions);
                break;
            default:
                return false;
        }
        PrefsHolder.prefs.apply();

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change closes the activity unless the manager reports that a reason is
        // being shown.
        boolean showReason = PermissionManager.getInstance().isShowReason();
        if (!showReason) {
            finish();
        }
    }
}
