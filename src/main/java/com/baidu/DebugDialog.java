/*
 * Builds, at construction time, a dialog with one OK button that shows either the given text or a
 * one-line smart-reply state. When the anchor has a window token, the dialog is attached to the
 * anchor's window.
 */
package com.baidu;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

/**
 * A plain dialog over the keyboard, attached to the anchor view's window, showing diagnostic text
 * (the smart-reply state when none is given).
 */
public class DebugDialog {

    private final AlertDialog dialog;

    public DebugDialog(View anchor, String text) {
        // When no text is given, the message reads, for example, "smart reply: on, showing:
        // false".
        String message = text != null ? text : describeSmartReply();
        dialog = new AlertDialog.Builder(anchor.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Without a token the dialog keeps its default window settings, so show may fail to
        // display it from a keyboard window.
        if (dialog.getWindow() != null && anchor.getWindowToken() != null) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.token = anchor.getWindowToken();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            dialog.getWindow().setAttributes(params);
        }
    }

    private static String describeSmartReply() {
        SmartReplyManager manager = SmartReplyManager.getInstance();
        return "smart reply: " + (manager.isEnabled() ? "on" : "off") + ", showing: " + manager.isReplyShowing();
    }

    public void show() {
        dialog.show();
    }
}
