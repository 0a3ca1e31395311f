/*
 * Restores settings behind a confirm dialog and a progress dialog. A click opens the account
 * screen when no account is logged in; otherwise it asks for confirmation. Confirming, or a bind
 * while recoverOnBind is set, shows the progress dialog and starts a ConfigDownloader that reports
 * back to this object. The result arrives in toUI as message 106: the backup is applied, with
 * android.conf alone as the fallback, and a final alert says whether it worked. Cancelling the
 * progress cancels the pending download.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.AccountLocator;
import com.baidu.ConfigDownloader;
import com.baidu.SettingsBackup;
import com.baidu.UiCallbackWithFlag;
import com.baidu.input_heisha.ImeAccountActivity;
import com.baidu.input_heisha.R;

import org.json.JSONObject;

/**
 * Restores the settings from the account's cloud backup: the backed-up files are downloaded and
 * applied through SettingsBackup.restoreBackup.
 */
public class SettingsRecoveryPref extends AbsCustPref implements UiCallbackWithFlag {
    /**
     * When true, the restore starts as soon as the view is bound; binding clears it.
     */
    public static boolean recoverOnBind = false;

    /**
     * Non-null only while a download is pending; toUI and the cancel path both set it back to
     * null.
     */
    private ConfigDownloader downloader;
    private final String title;

    public SettingsRecoveryPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickType = 27;
        showCancelButton = true;
        // Used when the preference has no title of its own; the confirm, progress and result
        // dialogs all show this title.
        title = getTitle() == null ? context.getString(R.string.recovery_settings) : getTitle().toString();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (recoverOnBind) {
            // Cleared before the restore starts, so a later rebind does not start a second
            // restore.
            recoverOnBind = false;
            startRecovery();
        }
    }

    @Override
    protected final void handleClick() {
        // Restoring needs a logged-in account; otherwise the account screen opens and no dialog is
        // shown.
        if (!AccountLocator.getInstance().isLogin()) {
            Intent i = new Intent(context, ImeAccountActivity.class);
            context.startActivity(i);
            return;
        }
        buildAlert(title, context.getString(R.string.settings_recovery_confirm), R.string.bt_confirm, R.string.bt_cancel, 0);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Negative: a pending download is cancelled and forgotten before the progress closes; with
        // none pending only the progress is closed.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (downloader != null) {
                downloader.cancel();
                downloader = null;
            }
            closeProgress();
        } else if (which == DialogInterface.BUTTON_POSITIVE && progressDialog == null) {
            // Starts a restore only while no progress dialog is up, so a second positive click
            // during a running restore does nothing.
            startRecovery();
        }
    }

    private void startRecovery() {
        buildProgress(title, title);
        // The downloader reports its result back to this object through toUI.
        downloader = new ConfigDownloader(this, (byte) 1);
        downloader.requestConfig();
    }

    @Override
    public void toUI(int msgType, String[] msgValues, int method) {
        // Only message 106 ends the restore; any other message leaves the downloader and the
        // progress as they are.
        if (msgType != 106) {
            return;
        }
        downloader = null;
        // Flag 4: the backup's conf files are in the cache. restoreBackup also needs the phrase
        // file; without it the settings in android.conf are applied alone.
        boolean ok = false;
        // Success needs "true" and then "4"; for example {"true", "2"} or a one-element array
        // skips the restore, leaves ok false and shows the failure alert.
        if (msgValues != null && msgValues.length > 1 && String.valueOf(true).equals(msgValues[0])
                && "4".equals(msgValues[1])) {
            SettingsBackup backup = SettingsBackup.getInstance();
            ok = backup.restoreBackup(context);
            if (!ok) {
                JSONObject conf = SettingsBackup.readJsonFile("android.conf");
                ok = conf != null && backup.applySettings(conf, context);
            }
        }
        // The pending state is cleared on success and failure alike, before the progress closes
        // and the result alert opens.
        SettingsBackup.getInstance().clearPendingState();
        closeProgress();
        buildAlert(title, context.getString(ok ? R.string.settings_recovery_done : R.string.settings_recovery_fail), R.string.bt_confirm, 0, 0);
    }
}
