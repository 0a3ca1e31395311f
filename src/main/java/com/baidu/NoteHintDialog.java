/*
 * Builds and shows a hint dialog with a title, a message, optional ok and cancel buttons and an
 * optional close button, then routes their clicks to the stored listeners. showHint is
 * showHintWithClose with no close button and no cancel listener. Every click ends with the dialog
 * dismissed.
 */
package com.baidu;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.input_heisha.R;

public class NoteHintDialog implements View.OnClickListener {

    private Dialog dialog;

    private OnOkListener okListener;

    private OnCancelListener cancelListener;

    private Context mContext;

    public NoteHintDialog(Context context) {
        this.mContext = context;
    }

    public void showHint(String title, String msg, String okText, String cancelText, OnOkListener listener) {
        showHintWithClose(title, msg, false, okText, cancelText, listener, null);
    }

    public void showHintWithClose(String title, String msg, boolean canClose, String okText, String cancelText, OnOkListener listener, OnCancelListener cancelListener) {
        // A dialog still on screen is dismissed before the field is replaced, so the old one is
        // not left open without a reference.
        if (isShowing()) {
            dismissHint();
        }
        dialog = new Dialog(mContext, R.style.NoteBaseDialog);
        dialog.setContentView(R.layout.view_note_hint_dialog);
        TextView titleTV = (TextView) dialog.findViewById(R.id.title);
        TextView msgTV = (TextView) dialog.findViewById(R.id.msg);
        View closeView = dialog.findViewById(R.id.close_btn);
        titleTV.setText(title);
        msgTV.setText(msg);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        // An empty or null button text hides that button instead of showing it blank; for example
        // showHint(t, m, "OK", null, l) shows only the ok button.
        if (TextUtils.isEmpty(okText)) {
            ok.setVisibility(View.GONE);
        } else {
            ok.setText(okText);
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
        }
        // The close button keeps the visibility its layout gives it unless canClose is true, and
        // it gets a click handler only in that case.
        if (canClose) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(this);
        }
        this.okListener = listener;
        this.cancelListener = cancelListener;
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        dialog.show();
    }

    public void dismissHint() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                if (okListener != null) {
                    okListener.onOkBtnClick();
                }
                break;
            case R.id.cancel:
                if (cancelListener != null) {
                    cancelListener.onCancleClick();
                }
                break;
            case R.id.close_btn:
                dismissHint();
                break;
        }
        // Runs after every branch, so ok and cancel also close the dialog once their listener
        // returns.
        dismissHint();
    }

    public interface OnOkListener {
        void onOkBtnClick();
    }

    public interface OnCancelListener {
        void onCancleClick();
    }
}
