/*
 * Handles the buttons of a confirmation dialog offering a launcher shortcut to the note list
 * screen. Pressing the view with id ok first checks the install-shortcut permission. Without it,
 * app settings open, a toast appears, the listener gets false and the dialog stays open. With it,
 * the shortcut is created, the listener gets true and the dialog closes. Any other clicked view
 * reports false and closes the dialog.
 */
package com.baidu;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.meeting.ui.activity.NoteListActivity;
import com.baidu.input_heisha.R;

public class ShortcutDialog implements View.OnClickListener {

    private Dialog dialog;

    private OnShortcutResultListener callback;

    /**
     * Does nothing when no listener is set.
     */
    private void notifyCallback(boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            //判断权限
            boolean hasPermission = PermissionUtil.checkSelfPermission("com.android.launcher.permission.INSTALL_SHORTCUT");
            if (!hasPermission) {
                PermissionUtil.openAppSettings();
                ToastUtil.showToast(InputCoreManager.getAppContext(), R.string.permission_shortcut_setting, Toast.LENGTH_SHORT);
                notifyCallback(false);
                return;
            }
            createShortcut();
            notifyCallback(true);
            dismiss();
        } else {
            notifyCallback(false);
            dismiss();
        }
    }


    public void dismiss() {
        // Checking isShowing first makes repeated calls, and calls with no dialog, harmless.
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Builds a launcher-category main intent aimed at NoteListActivity and passes it to
     * ActivityLauncher with the decoded icon and the meeting menu name.
     */
    private void createShortcut() {
        Bitmap iconBitmap = BitmapFactory.decodeResource(InputCoreManager.getAppContext().getResources(), R.drawable.meeting_shortcut_icon);
        String appName = InputCoreManager.getAppContext().getResources().getString(R.string.menu_icon_name_meeting);

        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClass(InputCoreManager.getAppContext(), NoteListActivity.class);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        ActivityLauncher.createShortcut(iconBitmap, appName, shortcutIntent);
    }


    public interface OnShortcutResultListener {
        void onResult(boolean result);
    }

}
