/*
 * An AlertDialog that takes string resource ids for its message and buttons, and announces its own
 * visibility. It sends a FlagHolder on the "InputAlertDialogMessage" channel of ChannelMessageBus:
 * true just before it shows and false just after it dismisses.
 */
package com.baidu.input.ime.editor;

import android.app.AlertDialog;
import android.content.Context;

import com.baidu.FlagHolder;
import com.baidu.ChannelMessageBus;

public class InputAlertDialog extends AlertDialog {

    public InputAlertDialog(Context context) {
        super(context);
    }

    public InputAlertDialog(Context context, boolean cancelable,
                            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public InputAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Resolves the id through the dialog's own context, so an unknown id fails in getString.
     */
    private String getTextByRedId(int resId) {
        return getContext().getString(resId);
    }

    public void setMessage(int resId) {
        setMessage(getTextByRedId(resId));
    }

    public void setPositiveButton(int textId, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, getTextByRedId(textId), listener);
    }

    public void setNegativeButton(int textId, OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, getTextByRedId(textId), listener);
    }

    @Override
    public void show() {
        FlagHolder object = new FlagHolder(true);
        // The message is sent before super.show(), so listeners hear about the dialog before it
        // appears.
        ChannelMessageBus.getInstance().send("InputAlertDialogMessage", object);
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The false flag is sent only after super.dismiss() returns.
        FlagHolder object = new FlagHolder(false);
        ChannelMessageBus.getInstance().send("InputAlertDialogMessage", object);
    }
}
