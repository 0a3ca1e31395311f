package com.baidu;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows a dialog from the keyboard: one that has no activity window behind it is shown as an
 * input-method dialog over the keyboard.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    public static void showDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null && window.getAttributes().token == null && AppContext.imeService != null
                && AppContext.imeService.getWindow() != null
                && AppContext.imeService.getWindow().getWindow() != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = AppContext.imeService.getWindow().getWindow().getDecorView().getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // The window went away before the dialog could be shown.
        }
    }
}
