package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the dialog that asks about a running download: a question with OK and Cancel
 * (setConfirm), or a message with OK only (setMessage). The listener hears the button pressed.
 */
public class DialogBuilder {
    private final Context context;
    private String message;
    private DialogInterface.OnClickListener listener;
    private boolean confirm;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setConfirm(String message, DialogInterface.OnClickListener listener) {
        this.message = message;
        this.listener = listener;
        this.confirm = true;
        return this;
    }

    public DialogBuilder setMessage(String message, DialogInterface.OnClickListener listener) {
        this.message = message;
        this.listener = listener;
        this.confirm = false;
        return this;
    }

    public boolean hasContent() {
        return message != null;
    }

    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener);
        if (confirm) {
            builder.setNegativeButton(android.R.string.cancel, listener);
        }
        return builder.create();
    }
}
