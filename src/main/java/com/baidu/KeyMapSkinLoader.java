package com.baidu;

import com.baidu.facemoji.keyboard.external.KeyboardExt;

import java.util.HashMap;
import java.util.Map;

/**
 * Skins of the Latin keyboards, by keyboard id. A Latin keyboard whose skin was not attached here
 * is drawn by the Latin keyboard view itself (load gives null and nothing is attached).
 */
public final class KeyMapSkinLoader {
    private static final KeyMapSkinLoader INSTANCE = new KeyMapSkinLoader();

    private final Map<Integer, KeyMapSkin> skins = new HashMap<>();

    private KeyMapSkinLoader() {
    }

    public static KeyMapSkinLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void put(int keyboardId, KeyMapSkin skin) {
        skins.put(keyboardId, skin);
    }

    public synchronized KeyMapSkin load(KeyboardExt keyboard) {
        return keyboard != null ? skins.get(keyboard.mId) : null;
    }

    public synchronized void clear() {
        skins.clear();
    }
}
