package com.baidu;

/**
 * Posts the layout reset to the views that follow the keyboard layout.
 */
public final class ResetEventHolder {
    private static final ResetEventHolder INSTANCE = new ResetEventHolder();

    private ResetEventHolder() {
    }

    public static ResetEventHolder getInstance() {
        return INSTANCE;
    }

    public void reset(boolean full) {
        EventBus.getInstance().post(new ResetEvent(full));
    }
}
