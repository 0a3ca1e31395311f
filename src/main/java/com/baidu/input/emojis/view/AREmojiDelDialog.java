/*
 * Wraps one AlertDialog that confirms deleting count items, with count filled into the message.
 * The delete button calls the callback's onConfirm and the cancel button calls onCancel. show and
 * dismiss both act on that same dialog, which is built once in the constructor.
 */
package com.baidu.input.emojis.view;

import android.app.AlertDialog;
import android.content.Context;

import com.baidu.EmojiPageView;
import com.baidu.input_heisha.R;

/** Asks before the selected AR emoji are deleted. */
public class AREmojiDelDialog {
    private final AlertDialog dialog;

    public AREmojiDelDialog(Context context, int count, final EmojiPageView.DeleteCallback callback) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.delete)
                .setMessage(context.getString(R.string.skin_local_manager_remove, count))
                .setPositiveButton(R.string.delete, (d, w) -> {
                    // A null callback is allowed; either button then only closes the dialog.
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
