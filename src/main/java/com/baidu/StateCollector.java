package com.baidu;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the state of the current keyboard session: named values for the diagnostics log, the
 * session state (active while an input view is shown; the input language kept over a switch to
 * English) and the pad-layout state. Emptied when the keyboard is set up again.
 */
public final class StateCollector {
    /** The state of the current input session. */
    public static final class SessionState {
        /** The input language saved before a switch to English, 0 when none. */
        public byte savedInputLang;
        /** savedInputLang was written by a switch in this session. */
        public boolean inputLangSaved;
        private boolean active;

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }
    }

    /** The layout state the menu switches: pad layout on or off. */
    public static final class StateModel {
        private boolean padState;

        public void setPadState(boolean padState) {
            this.padState = padState;
        }

        public boolean isPadState() {
            return padState;
        }
    }

    private final Map<String, Object> states = new LinkedHashMap<>();
    private final SessionState sessionState = new SessionState();
    private final StateModel stateModel = new StateModel();

    public synchronized void put(String name, Object value) {
        states.put(name, value);
    }

    public synchronized Map<String, Object> snapshot() {
        return new LinkedHashMap<>(states);
    }

    /** True when at least count values have been collected in this session. */
    public synchronized boolean hasCollected(int count) {
        return states.size() >= count;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public StateModel getStateModel() {
        return stateModel;
    }

    public synchronized void reset() {
        states.clear();
    }
}
