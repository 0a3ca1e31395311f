/*
 * Wraps an UpdateView as the content of a themed Dialog and forwards every setter, and the checked
 * query, to it unchanged, so callers set up the whole prompt through the dialog alone.
 */
package com.baidu.input.ime.editor.update;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** The update prompt (UpdateView) as a dialog of its own. */
public class UpdateDialog extends Dialog {

    private final UpdateView view;

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The view is built from the dialog's context and installed once here; it is never handed
        // out, so every change goes through the forwarding methods below.
        view = new UpdateView(context);
        setContentView(view);
    }

    public void setTitleText(CharSequence text) {
        view.setTitleText(text);
    }

    public void setMessageText(CharSequence text) {
        view.setMessageText(text);
    }

    public void setMessageVisibility(int visibility) {
        view.setMessageVisibility(visibility);
    }

    public void setInfoText(CharSequence text) {
        view.setInfoText(text);
    }

    public void setCheckVisibility(int visibility) {
        view.setCheckVisibility(visibility);
    }

    public void setCancelVisibility(int visibility) {
        view.setCancelVisibility(visibility);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        view.setConfirmListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        view.setCancelListener(listener);
    }

    /** Whether "don't remind again" was ticked. */
    public boolean isChecked() {
        // Gives false when the check box was hidden, because UpdateView counts only a visible,
        // ticked box.
        return view.isChecked();
    }
}
