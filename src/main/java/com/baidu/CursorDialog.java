/*
 * Shows a dialog over the keyboard with a fixed title, an optional message and one confirm button.
 * show builds a new dialog each time and keeps it so dismiss can close it later.
 */
package com.baidu;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.input_heisha.R;

/**
 * A dialog shown over the keyboard: attached to the anchor view's window (the IME window has no
 * activity), with the given message and an OK button.
 */
public class CursorDialog {
    private final View anchor;
    private final CharSequence message;
    private AlertDialog dialog;

    public CursorDialog(View anchor, CharSequence message) {
        this.anchor = anchor;
        this.message = message;
    }

    public void show() {
        // Without a window token the anchor is not attached to a window, so there is nothing to
        // attach the dialog to and nothing is shown.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(anchor.getContext()).setTitle(R.string.bt_hint)
                .setPositiveButton(R.string.bt_yes, null);
        if (message != null) {
            builder.setMessage(message);
        }
        dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Borrowing the anchor's token lets the dialog open from the input method, which has
            // no activity window of its own.
            lp.token = anchor.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
        }
        dialog.show();
    }

    public void dismiss() {
        // Nothing happens if show never built a dialog or the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
