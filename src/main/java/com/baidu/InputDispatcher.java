package com.baidu;

import java.util.HashSet;
import java.util.Set;

/**
 * Hardware keys held down: a key whose down was seen is in the set until its up. Forgotten when
 * the input mode changes, so no stale key stays pressed.
 */
public final class InputDispatcher {
    private static final Set<Integer> pressed = new HashSet<>();

    private InputDispatcher() {
    }

    public static synchronized void onKeyDown(int keyCode) {
        pressed.add(keyCode);
    }

    public static synchronized boolean onKeyUp(int keyCode) {
        return pressed.remove(keyCode);
    }

    public static synchronized void reset() {
        pressed.clear();
    }
}
