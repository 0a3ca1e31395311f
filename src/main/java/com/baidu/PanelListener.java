package com.baidu;

/**
 * Told about changes of the keyboard panel: its layout changed, work to run on the panel, the skin
 * being busy, key-map dispatches and input events. Every method has an empty default, so an
 * implementer takes only the calls it needs.
 */
public interface PanelListener {

    /** The panel's layout changed. */
    default void onPanelChanged() {
    }

    /** Runs the work on the panel's thread; by default at once. */
    default void postToPanel(Runnable r) {
        if (r != null) {
            r.run();
        }
    }

    default void setBusy() {
    }

    default void onDispatch(KeyMapSkin panel, byte ex, int keyboardState, StyleSheet ink, KeyMapSkin.LayoutMetrics metrics) {
    }

    default void onInputEvent(byte type, KeyMapSkin panel) {
    }
}
