package com.baidu;

import java.util.HashMap;
import java.util.Map;

/**
 * Keyboard layouts already built, by keymap id, so switching back to a keyboard does not build it
 * again. Cleared when keymaps or the skin are reloaded.
 */
public final class KeyboardCache {
    private static final KeyboardCache INSTANCE = new KeyboardCache();

    private final Map<Integer, Object> keyboards = new HashMap<>();

    private KeyboardCache() {
    }

    public static KeyboardCache getInstance() {
        return INSTANCE;
    }

    public synchronized Object get(int keymapId) {
        return keyboards.get(keymapId);
    }

    public synchronized void put(int keymapId, Object keyboard) {
        keyboards.put(keymapId, keyboard);
    }

    public synchronized void clear() {
        keyboards.clear();
    }
}
