/*
 * Shows a confirm-or-cancel dialog whose body is an inflated layout with a checkbox, attaches it
 * to the keyboard's window, and passes the outcome to a listener. The layout is inflated once and
 * reused on every show. A positive click reports the checkbox state and then confirms, while a
 * negative click or a cancel reports a dismissal. Every callback is skipped while no listener is
 * set, so setListener belongs before show.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input_heisha.R;

//流量弹窗
public class FlowAlertDialog implements DialogInterface.OnClickListener {
    private View contentView;
    private Context mContext;
    private CheckBox checkBox;
    private FlowAlertListener listener;

    public interface FlowAlertListener {
        void onConfirm();
        void onDismiss();
        void onRememberChanged(boolean flag);
    }

    public FlowAlertDialog(Context context) {
        mContext = context;
        inflateView();
    }

    private void inflateView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the same view can be moved into each new dialog.
        contentView = inflater.inflate(R.layout.armaterial_flow_alert, null);
        checkBox = contentView.findViewById(R.id.armaterial_flow_checkbox);
    }

    public void setListener(FlowAlertListener listener) {
        this.listener = listener;
    }

    public void show() {
        Context context = InputCoreManager.getThemedContext(mContext);
        final InputAlertDialog alertDialog = new InputAlertDialog(context);
        // A view may have only one parent, so adding it to a new dialog while the old one still
        // holds it would throw IllegalStateException.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        alertDialog.setView(contentView);
        alertDialog.setIcon(R.drawable.noti);
        alertDialog.setPositiveButton(R.string.bt_download, this);
        alertDialog.setNegativeButton(R.string.bt_cancel, this);
        alertDialog.setCancelable(true);
        // A cancel from the back key or an outside touch is reported the same way as the negative
        // button.
        alertDialog.setOnCancelListener(dialog -> onCancel(dialog));
        Window win = alertDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // An attached-dialog window needs a parent token: in anchor mode the soft keyboard view's
        // window is used, otherwise the keymap view's window.
        if (InputCoreManager.isAnchorMode() && InputCoreManager.imeService.softKeyboardView.getView() != null) {
            params.token = InputCoreManager.imeService.softKeyboardView.getView().getWindowToken();
        } else {
            params.token = InputCoreManager.imeService.getKeymapViewManager().getKeymapView().getWindowToken();
        }
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        win.setAttributes(params);
        // Recorded as the current dialog before showing, even if showing then fails.
        InputCoreManager.currentDialog = alertDialog;
        try {
            FontUtils.showDialog(alertDialog); // 忽略显示时的异常
        } catch (Exception ex){
            // The failure is dropped, and the listener gets no callback.
            return;
        }
    }

    private void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (listener != null) {
                // The checkbox choice is reported before onConfirm, so the listener has it when it
                // confirms.
                if (checkBox.isChecked()) {
                    listener.onRememberChanged(true);
                } else {
                    listener.onRememberChanged(false);
                }
            }
            if (listener != null) {
                listener.onConfirm();
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }
}
