/*
 * Shows a guide dialog with a try button and a close button, and reports a press of the try button
 * to the listener given to show. Each call to show builds a new dialog and keeps it in the dialog
 * field, which isShowing and dismiss check before touching it.
 */
package com.baidu;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.baidu.input_heisha.R;

public class MultiDeviceGuideDialog implements View.OnClickListener {
    private Dialog dialog;

    private OnTryMultiDeviceListener listener;

    public void show(Context context, OnTryMultiDeviceListener listener) {
        this.listener = listener;
        dialog = new Dialog(context, R.style.NoteBaseDialog);
        dialog.setContentView(R.layout.view_multiy_device_guide);
        dialog.findViewById(R.id.multiy_device_try_btn).setOnClickListener(this);
        dialog.findViewById(R.id.close_btn).setOnClickListener(this);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click closes the dialog first, so the listener below runs after dismissal has begun.
        dismiss();
        int id = v.getId();
        switch (id) {
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.multiy_device_try_btn:
                if (listener != null) {
                    listener.onTryMultiyDevice();
                }
                break;
        }
    }

    public interface OnTryMultiDeviceListener {
        void onTryMultiyDevice();
    }
}
