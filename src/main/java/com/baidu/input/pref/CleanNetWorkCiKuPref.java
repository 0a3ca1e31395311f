/*
 * Runs a confirmed, cancellable server request for the signed-in user as a chain of callbacks.
 * After the confirm alert, the confirm button shows a progress dialog with a cancel button and
 * starts a KeyRequester. A toUI callback with type 121 then starts a DictionaryUploader that works
 * with the private cikuresult.tmp file, and a type 0 callback reads that file's header to choose
 * the result alert. A reply of "false" with code 403 drops the session and opens the account bind
 * dialog instead.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;

import com.baidu.AccountBindDialog;
import com.baidu.AccountLocator;
import com.baidu.CloudStrings;
import com.baidu.DictionaryUploader;
import com.baidu.FileHelper;
import com.baidu.KeyRequester;
import com.baidu.PathManager;
import com.baidu.RecentTimeStore;
import com.baidu.UiCallback;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input_heisha.ImeAccountActivity;
import com.baidu.input_heisha.R;

public final class CleanNetWorkCiKuPref extends AbsCustPref implements UiCallback {
    /**
     * Hides the base class field of the same name, so the cancel logic in AbsCustPref.onClick does
     * not reach it; releaseTasks cancels it instead.
     */
    private DictionaryUploader pendingCallback;
    private KeyRequester cleanTask;
    private String resultFilePath;

    public CleanNetWorkCiKuPref(Context context, AttributeSet t) {
        super(context, t);
        // Category 11 enables the first-run consent check; the cancel button lets the user abort
        // from the progress dialog.
        this.clickType = 11;
        this.showCancelButton = true;
        this.resultFilePath = PathManager.getInstance().getPrivateCachePath("cikuresult.tmp");
    }

    @Override
    protected final void handleClick() {
        // Signed-out users are sent to sign in rather than shown the confirm alert.
        if (!AccountLocator.getInstance().isLogin()) {
            openAccountLogin();
        } else {
            buildAlert((byte) 20, CloudStrings.infos[14], R.string.bt_confirm, R.string.bt_cancel, 0);
        }
    }

    /**
     * Called before new work starts and on every non-confirm button; the upload reference is
     * cleared, while the KeyRequester reference is kept after cancelling.
     */
    private void releaseTasks() {
        if (this.pendingCallback != null) {
            this.pendingCallback.cancelUpload();
            this.pendingCallback = null;
        }
        if (this.cleanTask != null) {
            this.cleanTask.cancelRequest();
        }
    }

    /**
     * Requires the context to be ImeSubConfigActivity; the flag is set before
     * startActivityForResult with request code 10.
     */
    private void openAccountLogin() {
        ((ImeSubConfigActivity) this.context).childActivityLaunched = true;
        Intent t = new Intent();
        t.setClass(this.context, ImeAccountActivity.class);
        ((ImeSubConfigActivity) this.context).startActivityForResult(t, 10);
    }

    @Override
    public final void toUI(int type, String[] content) {
        // Null or empty content shows a network error alert with a single neutral confirm button.
        if (content == null || content.length == 0) {
            buildAlert((byte) 20, this.context.getString(R.string.network_err), 0, 0, R.string.bt_confirm);
        } else if (content.length >= 2 && "false".equals(content[0]) && String.valueOf(403).equals(content[1])) {
            closeProgress();
            AccountLocator.getInstance().clearSession();
            new AccountBindDialog(getTitle().toString()).show(this.context, 10);
        } else if (type == 0) {
            // A "true" reply goes on to parse the result file; any other reply only deletes it.
            if (content[0].equals("true")) {
                handleCleanResult(false);
            } else {
                handleCleanResult(true);
            }
        } else if (type == 121) {
            // Type 121 starts the upload with the current session key and clears the base
            // pendingTask; any other type is ignored.
            String session = AccountLocator.getInstance().getSessionKey();
            this.pendingTask = null;
            this.pendingCallback = new DictionaryUploader(this, session, this.resultFilePath);
            this.pendingCallback.upload((byte) 0);
        }
    }

    /**
     * When isSuccess is false, the header is parsed into 12 ints and slot 4 picks the outcome. A
     * value of 1 also resets RecentTimeStore to 0 and shows infos[74]; anything else shows
     * infos[75].
     */
    private void handleCleanResult(boolean isSuccess) {
        if (isSuccess) {
            FileHelper.delete(this.resultFilePath);
            return;
        }
        byte[] responseData = FileHelper.readFile(this.resultFilePath, true);
        int[] resultBuf = new int[12];
        DictionaryUploader.parseHeader(responseData, resultBuf);
        int errorCode = resultBuf[4];
        if (1 == errorCode) {
            RecentTimeStore.saveTime(0);
            buildAlert((byte) 16, CloudStrings.infos[74], 0, 0, R.string.bt_confirm);
            return;
        }
        buildAlert((byte) 16, CloudStrings.infos[75], 0, 0, R.string.bt_confirm);
    }

    @Override
    public final void onClick(DialogInterface dialog, int buttonType) {
        // super runs first, so a negative press also cancels base-class work before releaseTasks.
        super.onClick(dialog, buttonType);
        if (buttonType == DialogInterface.BUTTON_POSITIVE) {
            buildProgress((byte) 16, CloudStrings.infos[76]);
            releaseTasks();
            cleanTask = new KeyRequester(this);
            cleanTask.uploadKeys();
        } else {
            releaseTasks();
        }
    }

    /**
     * Opens the same confirm alert as a click, but does nothing when signed out.
     */
    public final void excute() {
        if (AccountLocator.getInstance().isLogin()) {
            buildAlert((byte) 20, CloudStrings.infos[14], R.string.bt_confirm, R.string.bt_cancel, 0);
        }
    }
}
