/*
 * A single registry of HistoryWebViewControl objects; every method synchronizes on that one
 * instance, so controls can be added, removed and listed from any thread.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.List;

/** The web view controls alive in the process. */
public final class ControlRegistry {
    private static final ControlRegistry INSTANCE = new ControlRegistry();
    private final List<HistoryWebViewControl> controls = new ArrayList<HistoryWebViewControl>();

    private ControlRegistry() {
    }

    public static ControlRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(HistoryWebViewControl control) {
        // The contains check keeps each control at most once, so one unregister removes it fully.
        if (!controls.contains(control)) {
            controls.add(control);
        }
    }

    public synchronized void unregister(HistoryWebViewControl control) {
        controls.remove(control);
    }

    public synchronized List<HistoryWebViewControl> getControls() {
        // Callers get a copy and can iterate it while others register or unregister.
        return new ArrayList<HistoryWebViewControl>(controls);
    }
}
