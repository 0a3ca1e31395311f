package com.baidu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.input_heisha.ImeService;

/**
 * The window that holds the soft keyboard in float mode: the service's input view is then an empty
 * helper, and the keyboard view floats at the float position (FloatCandUtil) over the editor.
 */
public final class FloatKeyboardWindow {
    private static FloatKeyboardWindow instance;

    private final Context context;
    private PopupWindow window;

    private FloatKeyboardWindow(Context context) {
        this.context = context;
    }

    public static synchronized FloatKeyboardWindow get(Context context) {
        if (instance == null) {
            instance = new FloatKeyboardWindow(context);
        }
        return instance;
    }

    /** Drops the window, so the next use builds it for the current screen metrics. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    /**
     * Shows the keyboard at the float position, or moves it there when it is already showing;
     * force rebuilds the window first.
     */
    public void update(boolean force) {
        ImeService service = InputCoreManager.imeService;
        if (service == null || service.softKeyboardView == null || service.softKeyboardView.getHostView() == null || service.softHelper == null
                || service.softHelper.getWindowToken() == null) {
            return;
        }
        if (force) {
            dismiss();
        }
        int x = FloatCandUtil.getLeft();
        int y = FloatCandUtil.getTop();
        if (isShowing()) {
            window.update(x, y, -1, -1);
            return;
        }
        View keyboard = service.softKeyboardView.getHostView();
        if (keyboard.getParent() instanceof ViewGroup) {
            ((ViewGroup) keyboard.getParent()).removeView(keyboard);
        }
        window = new PopupWindow(keyboard, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setClippingEnabled(false);
        window.showAtLocation(service.softHelper, Gravity.LEFT | Gravity.TOP, x, y);
    }

    public void onWindowHidden() {
        dismiss();
    }

    public void dismiss() {
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
            }
            window.setContentView(null);
            window = null;
        }
    }
}
