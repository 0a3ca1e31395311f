package com.baidu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.input_heisha.R;

/**
 * The camera panel shown over the keyboard (for the camera keyboard feature). The camera is a
 * device: this stand-in has none, so once attached it reports the failure to the error callback
 * and shows a plain notice; the keyboard callback stays for closing.
 */
public class CameraView extends FrameLayout {
    private final CameraKeymapCallback keymapCallback;
    private CameraErrorCallback errorCallback;

    public CameraView(Context context, int width, int height, CameraKeymapCallback callback) {
        super(context);
        this.keymapCallback = callback;
        setLayoutParams(new LayoutParams(width, height));
        setBackgroundColor(Color.BLACK);
        TextView notice = new TextView(context);
        notice.setTextColor(Color.WHITE);
        notice.setText(R.string.aremotion_ar_camera_error);
        addView(notice, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        notice.setOnClickListener(v -> {
            if (keymapCallback != null) {
                keymapCallback.onDismiss();
            }
        });
    }

    public void setCameraCallback(CameraErrorCallback callback) {
        errorCallback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (errorCallback != null) {
            errorCallback.onError(new UnsupportedOperationException("camera not supported"));
        }
    }
}
