/*
 * A process-wide map from name to Bitmap. Each access locks the single instance, so threads can
 * share it. Entries stay until clear.
 */
package com.baidu;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps decoded from the current skin, kept by name until the skin changes.
 */
public final class SkinCache {
    private static final SkinCache INSTANCE = new SkinCache();

    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    private SkinCache() {
    }

    public static SkinCache getInstance() {
        return INSTANCE;
    }

    public synchronized Bitmap get(String name) {
        // Returns null for names never put.
        return bitmaps.get(name);
    }

    public synchronized void put(String name, Bitmap bitmap) {
        bitmaps.put(name, bitmap);
    }

    public synchronized void clear() {
        bitmaps.clear();
    }
}
