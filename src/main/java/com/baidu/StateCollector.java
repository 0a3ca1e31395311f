package com.baidu;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects named state values of the current keyboard session for the diagnostics log; emptied
 * when the keyboard is set up again.
 */
public final class StateCollector {
    private final Map<String, Object> states = new LinkedHashMap<>();

    public synchronized void put(String name, Object value) {
        states.put(name, value);
    }

    public synchronized Map<String, Object> snapshot() {
        return new LinkedHashMap<>(states);
    }

    public synchronized void reset() {
        states.clear();
    }
}
