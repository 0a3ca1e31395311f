/*
 * Asks the user to confirm a dictionary update through a custom view. On the positive button it
 * marks the prompt as answered and starts an UpdateChecker. When the checker's list starts with
 * "true", its callback points the core at a cache directory, sends a command to the core settings
 * and fetches hotwords. onClick routes only the positive button through shouldFinish; the other
 * paths finish or cancel progress.
 */
package com.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

public final class CikuUpdateDialog extends ProgressAlertTask {
    /**
     * @param ctx the Context.
     */
    public CikuUpdateDialog(Context ctx) {
        super(ctx);
        // The context must be an Activity; any other Context fails this cast.
        LayoutInflater lInflater = ((Activity) ctx).getLayoutInflater();
        View view = lInflater.inflate(R.layout.ciku_inform_dialog, null);
        TextView textView = (ImeTextView) view.findViewById(R.id.ciku_remind_info);
        textView.setText(R.string.update_ciku_dialog_content);
        // setTextSize(float) uses scaled pixels, so this is 17sp.
        textView.setTextSize(17);
        String title = ctx.getString(R.string.update_ciku_dialog_title);
        showAlert(title, null, view, R.string.bt_confirm, R.string.bt_cancel, 0);
    }

    @Override
    protected final boolean shouldFinish(int buttonId) {
        PreferenceStore prefs = PrefsHolder.preferences;
        // Preference 144 is written as 1 before the check starts, whatever the check later
        // reports.
        prefs.putInt(PreferenceKeys.getInstance().getKey(144), 1).apply();
        UpdateChecker checker = new UpdateChecker(new UiCallback() {
            @Override
            public void toUI(int status, String[] cikuList) {
                // A null or empty list skips the work, and so does any first entry other than
                // "true", e.g. {"false"}.
                boolean isEmptyList = (cikuList == null) || (cikuList.length == 0);
                String[] dic = cikuList;
                if (!isEmptyList && dic[0].equals("true")) {
                    String pathOfCacheDir =
                            PathManager.getInstance().getPrivateCachePath("fsw");
                    InputCoreManager.inputCore.setCachePath(pathOfCacheDir);
                    if (null != InputCoreManager.coreSettings) {
                        InputCoreManager.coreSettings.sendCommand((short)0x01B0);
                    }
                    HotwordsFetcher fetcher = new HotwordsFetcher();
                    fetcher.fetchHotwords();
                }
            }
        });
        checker.check();
        return true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The negative button cancels the running task only while a progress dialog is showing;
        // otherwise state 1 finishes whatever the button.
        if (progressDialog != null && progressDialog.isShowing()
                && which == DialogInterface.BUTTON_NEGATIVE) {
            running = false;
            onProgressCancelled();
        } else if (state == 1) {
            finish();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            if (shouldFinish(which)) {
                finish();
            } else {
                dismissAlert();
            }
        } else {
            finish();
        }
    }
}
