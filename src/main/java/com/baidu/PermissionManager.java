/*
 * Singleton that runs runtime permission requests for the input method and supplies texts, icons
 * and prompt decisions for its permission screens. configure must run first: it stores the
 * context, prompt policy and listener, and builds maps from permission bits (1, 2, 4 … 64) to
 * reason strings and permission names. request records the permissions and callback, marks those
 * already granted, and starts ImePermissionActivity for the rest. onRequestPermissionsResult
 * merges the outcome and notifies the listeners. The requesting flag lets one request run at a
 * time and is cleared by reset.
 */
package com.baidu;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import com.baidu.input.mpermissions.ImePermissionActivity;
import com.baidu.input_heisha.R;
import com.baidu.input.mpermissions.PermissionResultDialog;

import java.util.ArrayList;
import java.util.List;

public final class PermissionManager {
    /**
     * Gates handleScene, and through PermissionScenePolicy, whether prompt state is written to
     * preferences.
     */
    private boolean enabled;
    /**
     * True from the start of a request until reset; while it is set, further requests are dropped.
     */
    private boolean requesting;
    /**
     * -1 when idle; results carrying another code do not change grantResults.
     */
    private int requestCode;
    /**
     * Passed to checkCallback with each result; this class only ever sets it to 0.
     */
    private int mErrorCode;
    /**
     * Parallel to permissions: entry i tells whether permissions[i] is granted.
     */
    private boolean[] grantResults;
    private boolean aiStyle = false;

    /**
     * The instance is built on the first getInstance call, under the JVM's class-initialization
     * locking.
     */
    static class InstanceHolder {
        private static final PermissionManager INSTANCE = new PermissionManager();
    }
    private String[] permissions;
    /**
     * Sent to ImePermissionActivity as direct_request; forced to true when configDirect is set.
     */
    private boolean directRequest;
    private SparseArray<String> reasonMap;
    private Context mContext;
    private SparseArray<String> permissionNameMap;
    private String[] refuseTexts;
    private PermissionCheckListener checkCallback;
    private IndexChangeListener listener;
    private PromptPolicy policy;
    private boolean showReason;
    private boolean configDirect;
    private boolean skipStorageCheck;

    public static PermissionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PermissionManager() {
        reset();
    }
    public void configure(PermissionRequest request) {
        mContext = request.context;
        policy = request.policy;
        listener = request.listener;
        showReason = request.showReason;
        skipStorageCheck = request.skipStorageCheck;
        configDirect = request.directRequest;
        aiStyle = request.aiStyle;

        reasonMap = new SparseArray<>();
        String[] reasons = mContext.getResources().getStringArray(R.array.permission_reason1);
        // Bit 1<<i takes reasons[i], so the array must hold at least 7 strings for bits 1 through
        // 64.
        for (int reason = 1, i = 0; reason <= 64; reason = reason << 1, ++i) {
            reasonMap.put(reason, reasons[i]);
        }
        permissionNameMap = new SparseArray<>();
        permissionNameMap.put(1, Manifest.permission.READ_PHONE_STATE);
        permissionNameMap.put(2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionNameMap.put(4, Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionNameMap.put(8, Manifest.permission.RECORD_AUDIO);
        permissionNameMap.put(16, Manifest.permission.CAMERA);
        permissionNameMap.put(64, Manifest.permission.READ_CONTACTS);
        permissionNameMap.put(32, Manifest.permission.WRITE_CALENDAR);

        refuseTexts = mContext.getResources().getStringArray(R.array.permission_refuse);
    }


    /**
     * Set from outside; within this class only isChecking reads it.
     */
    private boolean checking;

    /** True while the input service's own permission check is running. */
    public boolean isChecking() {
        return checking;
    }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    /**
     * The bits (as reasonMap numbers them) of the first-run permissions not granted yet: 1 phone
     * state, 2 storage, 4 location, 64 contacts. 0 when all are granted.
     */
    public int getMissingPermissions() {
        int missing = 0;
        // Bits 8, 16 and 32 are not checked. Before configure the map is null and the result is 0.
        // Example: storage and contacts missing gives 2|64 = 66.
        for (int bit : new int[]{1, 2, 4, 64}) {
            String name = permissionNameMap == null ? null : permissionNameMap.get(bit);
            if (name != null && !PermissionUtil.checkSelfPermission(name)) {
                missing |= bit;
            }
        }
        return missing;
    }

    /** The permission names of every bit set in mask. */
    public String[] getPermissions(int mask) {
        ArrayList<String> names = new ArrayList<>();
        // Names come out in ascending bit order: mask 66 gives storage, then contacts. Bits above
        // 64 and unmapped bits are ignored.
        for (int bit = 1; bit <= 64; bit <<= 1) {
            if ((mask & bit) != 0 && permissionNameMap != null && permissionNameMap.get(bit) != null) {
                names.add(permissionNameMap.get(bit));
            }
        }
        return names.toArray(new String[0]);
    }

    /** Same as request(permission, requestCode, callback). */
    public void requestPermission(String permission, int requestCode, PermissionCheckListener callback) {
        request(permission, requestCode, callback);
    }

    public boolean isRequesting() {
        return requesting;
    }
    public boolean isLockScreen() {
        // Uses mContext, so configure must have run first.
        KeyguardManager km = ((KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE));
        if (km != null) {
            return km.inKeyguardRestrictedInputMode();
        }
        return false;
    }

    /**
     * 外部调用此接口，触发权限请求
     * @param permissions: 权限，参见 {@link Manifest.permission}，支持多权限同时传入
     * @param requestCode: 权限对应类型
     * @param callback: 权限结果回调
     */
    public void request(String[] permissions, int requestCode, PermissionCheckListener callback, boolean direcRequest) {
        // A call made while the keyguard restricts input, or while a request is pending, returns
        // without any callback.
        if (!isLockScreen() && !isRequesting()) {
            requesting = true;
            if (permissions != null && permissions.length > 0) {
                this.checkCallback = callback;
                this.permissions = permissions;
                grantResults = new boolean[permissions.length];
                // configDirect from configure overrides the caller's choice.
                if (configDirect) {
                    direcRequest = true;
                }
                this.directRequest = direcRequest;
                requestMissing(requestCode);
            } else {
                // The flag is cleared and the listener told (start 0, with the request code)
                // before throwing, so a later request can still run.
                requesting = false;
                if (listener != null) {
                    listener.onRangeChanged(0, requestCode);
                }
                throw new RuntimeException("permissions cannot be null or empty!");
            }
        }
    }

    public void request(String permission, int requestCode, PermissionCheckListener callback, boolean directRequest) {
        request(new String[] { permission }, requestCode, callback, directRequest);
    }

    public void request(String permission, int requestCode, PermissionCheckListener callback) {
        request(new String[] {permission}, requestCode, callback, false);
    }

    public void request(String[] permissions, int requestCode, PermissionCheckListener callback) {
        request(permissions, requestCode, callback, false);
    }

    /**
     * 权限申请结果回调接口
     * @param indexChangeListener 权限申请回调接口
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionResultListener indexChangeListener) {
        boolean accepted;
        // A result for another request code, or with differing lengths, leaves grantResults as
        // requestMissing filled it. The listeners are still notified.
        if (requestCode == this.requestCode) {
            int count = permissions == null ? 0 : permissions.length;
            if (grantResults.length == count) {
                for (int i = 0; i < count; i++) {
                    accepted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    updateGrant(permissions[i], accepted);
                }
            }
        }
        notifyResult(indexChangeListener);
    }
    public final void reset() {
        // Returning requestCode to -1 makes any late result for the old request be ignored, and
        // clearing requesting lets a new request start.
        requesting = false;
        requestCode = -1;
        directRequest = false;
        enabled = false;
        mErrorCode  = 0;
    }
    @TargetApi(23)
    private void notifyResult(PermissionResultListener indexChangeListener) {
        if (indexChangeListener != null) {
            ArrayList<String> granted = new ArrayList<>();
            ArrayList<String> denied = new ArrayList<>();
            if (permissions != null) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (grantResults[i]) {
                        granted.add(permission);
                    } else {
                        denied.add(permission);
                    }
                }
            }
            // If all are granted, only onPermissionsGranted runs. Any denial reports only the
            // denied list, so the granted ones in a mixed result are not reported.
            if (!granted.isEmpty() && denied.isEmpty()) {
                indexChangeListener.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                indexChangeListener.onPermissionsDenied(requestCode, denied);
            }
        }
        if (checkCallback != null) {
            // Runs even when no listener is passed, as in requestMissing when nothing is missing.
            checkCallback.onPermissonChecked(grantResults, mErrorCode);
        }
    }
    private void updateGrant(String permission, boolean accepted) {
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                // Every matching index is updated, so a permission listed twice gets the same
                // result.
                if (permissions[i].equals(permission)) {
                    grantResults[i] = accepted;
                }
            }
        }
    }
    @TargetApi(23)
    private int requestMissing(int requestCode) {
        // Stored before the check so onRequestPermissionsResult can match the activity's result to
        // this request.
        this.requestCode = requestCode;
        if (permissions != null && permissions.length > 0) {
            List<String> missing = null;
            int size = permissions.length;
            for (int i = 0; i < size; i++) {
                String permission = permissions[i];
                if (permission != null) {
                    // Granted entries are preset to true and null entries to false. Only the rest
                    // go to the activity, so merging its results completes grantResults.
                    if (!PermissionUtil.checkSelfPermission(permission)) {
                        if (missing == null) {
                            missing = new ArrayList<>(size);
                        }
                        missing.add(permission);
                    } else {
                        grantResults[i] = true;
                    }
                } else {
                    grantResults[i] = false;
                }
            }
            // go to request
            if (missing != null && missing.size() > 0) {
                Intent intent = new Intent(mContext, ImePermissionActivity.class);
                intent.putExtra("permission", (ArrayList<String>) missing);
                intent.putExtra("permission_code", requestCode);
                intent.putExtra("direct_request", directRequest);
                // NEW_TASK lets a non-Activity context, such as the input service, start the
                // screen; CLEAR_TASK clears any task that activity already has.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                // requesting stays true here; it clears only when reset runs.
                return requestCode;
            } else {
                // no permission needed
                notifyResult(null);
                reset();
            }
        }
        return -1;
    }

    public CharSequence getReasonTitle(int reason) {
        if (reason == 2) {
            return buildHighlight(R.string.permission_reason_sd, R.string.permission_sd_highlight);
        } else if (reason == 4) {
            return buildHighlight(R.string.permission_reason_location, R.string.permission_location_highlight);
        } else if (reason == 16) {
            return buildHighlight(R.string.permission_reason_camera, R.string.permission_camera_highlight);
        } else if (reason == 64) {
            return buildHighlight(R.string.permission_reason_phone_contact, R.string.permission_phone_contact_highlight);
        }
        // Reasons other than 2, 4, 16 and 64 give the literal text NULL.
        return "NULL";
    }

    private SpannableStringBuilder buildHighlight(int main, int subtext) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        Resources res = mContext.getResources();
        String subtextString = res.getString(subtext);
        String mainString = res.getString(main);
        SpannableString mainSpanString = new SpannableString(mainString);
        // Only the first occurrence of the highlight text is colored; if it is absent, the text
        // stays plain.
        int highlightPos = mainString.indexOf(subtextString);
        if (highlightPos != -1) {
            mainSpanString.setSpan(new ForegroundColorSpan(ResourceDrawables.getColor(mContext, R.color.permission_dialog_blue)), highlightPos, highlightPos + subtextString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.append(mainSpanString);
        return ssb;
    }

    public String[] getPermissionsFor(int scene) {
        // 256, 257 and 258 name fixed permission groups. Any other value is looked up as a single
        // bit, and an unmapped bit gives a one-element array holding null.
        if (scene == 256) {
            return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE };
        } else if (scene == 257) {
            return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE };
        } else if (scene == 258) {
            return new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE };
        } else {
            return new String[] { permissionNameMap.get(scene) };
        }
    }

    public int getScene() {
        // With PermissionScenePolicy this returns 256, 4, 64 or -1.
        return policy.getPriority();
    }

    public int[] getIcons(int scene) {
        // Scenes 2 and 4 get two icons, 16 and 64 get one, and anything else gets null.
        switch (scene) {
            case 2:
                return new int[] { R.drawable.permission_words_icon, R.drawable.permission_skin_icon };
            case 4:
                return new int[]{R.drawable.permission_location_icon, R.drawable.permission_words_icon};
            case 16:
                return new int[]{R.drawable.permission_camera_icon};
            case 64:
                return new int[]{R.drawable.permission_contacts_icon};
            default:
                return null;
        }
    }

    public CharSequence getRefuseMessage(int scene) {
        // The AI style fills the suffix format with the reason text twice and returns plain,
        // uncolored text.
        if (aiStyle) {
            String outerString = mContext.getString(R.string.ai_permission_refuse_suffix);
            String refuseText = getReasonText(scene);
            return String.format(outerString, refuseText, refuseText);
        }
        String outerString = mContext.getString(R.string.permission_refuse_suffix);
        String refuseText = getReasonText(scene);
        SpannableStringBuilder finalText = new SpannableStringBuilder(outerString);
        SpannableString colored = new SpannableString(refuseText);
        colored.setSpan(new ForegroundColorSpan(ResourceDrawables.getColor(mContext, R.color.permission_dialog_blue)), 0, refuseText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final String mainString = finalText.toString();
        // Only the first $ in the suffix is replaced by the colored reason text; with no $, the
        // suffix is returned uncolored.
        int pos = mainString.indexOf("$");
        if (pos >= 0) {
            finalText.replace(pos, pos + 1, colored);
        }
        return finalText;
    }

    public boolean handleScene(int scene) {
        // Works only during an enabled request. The policy calls are made for their effect of
        // recording the prompt in preferences, and their return values are ignored. The result
        // tells only whether scene is 256, 4 or 64.
        if (requesting && enabled) {
            if (scene == 256) {
                policy.isBlocking();
            } else if (scene == 4) {
                policy.isEnabledNow();
            } else if (scene == 64) {
                policy.shouldShowPrompt();
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Joins the reason texts of all permission bits set in the given mask.
     */
    public String getReasonText(int reason) {
        StringBuilder builder = new StringBuilder();
        // Set bits are joined in ascending order with 、. For example, reason 6 gives the texts for
        // bits 2 and 4. reasonMap comes from configure, and bits above 64 are skipped.
        for (int bit = 1; bit <= 64; bit <<= 1) {
            if ((bit & reason) != 0) {
                if (builder.length() != 0) builder.append("、");
                builder.append(reasonMap.get(bit));
            }
        }
        return builder.toString();
    }

    public void skipContactsPrompt() {
        if (null != policy) {
            // With PermissionScenePolicy and while enabled, this marks the contacts prompt as
            // shown, so shouldPromptContacts stops returning true.
            policy.shouldShowPrompt();
        }
    }

    public AlertDialog createDialog(Context context, IBinder token) {
        PermissionResultDialog.ResultListener listener = new PermissionResultDialog.ResultListener() {
            @Override
            public void onCancel(AlertDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(AlertDialog dialog) {
                // Confirm sends the user to the app settings page; cancel only closes the dialog.
                dialog.dismiss();
                PermissionUtil.openAppSettings();
            }
        };
        return new PermissionResultDialog(context, token, listener, 64);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
    public boolean isShowReason() {
        return showReason;
    }

    boolean isStorageSkipped() {
        return skipStorageCheck;
    }

    Context getContext() {
        return mContext;
    }

    public IndexChangeListener getListener() {
        return listener;
    }

    public boolean isAiStyle() {
        return aiStyle;
    }
}
