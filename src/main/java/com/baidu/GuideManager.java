package com.baidu;

import android.app.Dialog;
import android.content.Context;

/**
 * A guide that is to be shown instead of the keyboard the next time the keyboard would appear
 * (for example a one-time notice that must be read first). Code that wants one requests it; the
 * service shows it and keeps the keyboard hidden that time.
 */
public final class GuideManager {
    private static final GuideManager INSTANCE = new GuideManager();

    private Dialog pending;
    private Dialog showing;

    private GuideManager() {
    }

    public static GuideManager getInstance() {
        return INSTANCE;
    }

    public synchronized void requestShow(Dialog guide) {
        pending = guide;
    }

    public synchronized boolean needShow() {
        return pending != null;
    }

    public synchronized void show(Context context) {
        if (pending == null) {
            return;
        }
        showing = pending;
        pending = null;
        showing.show();
    }

    public synchronized boolean isShowing() {
        return showing != null && showing.isShowing();
    }

    public synchronized void dismiss() {
        if (showing != null) {
            showing.dismiss();
            showing = null;
        }
    }
}
