package com.baidu;

import android.graphics.Bitmap;

import com.baidu.facemoji.keyboard.external.KeyboardExt;

/**
 * The loaded key maps (skins of keyboards, candidate bars and panels), by map id. A map is loaded
 * on first request and kept until it is released; ids below {@link #FIRST_EXTRA} are keyboards,
 * the others candidate, hard-keyboard and extension maps. A suspended id is not loaded until it
 * is resumed (while a theme is being applied). While the Latin controller is active, its keyboard
 * maps (ids 1 to its session store's capacity - 1) are kept in its session store: the map of its
 * current Latin keyboard is built from that keyboard's keys (KeyMapSkinLoader).
 */
public final class ExtraKeyMap {

    public static final int SIZE = 128;
    public static final int FIRST_EXTRA = 30;

    private static final KeyMapSkin[] maps = new KeyMapSkin[SIZE];
    private static final byte[][] extraData = new byte[SIZE][];
    private static final byte[] modes = new byte[SIZE];
    private static final boolean[] suspended = new boolean[SIZE];
    private static Object engineState;

    private ExtraKeyMap() {
    }

    private static boolean valid(int id) {
        return id >= 0 && id < SIZE;
    }

    /** The Latin controller's session store while it is active and holds the id, else null. */
    private static IndexedStore<KeyMapSkin> latinStore(int id) {
        if (id <= 0 || InputCoreManager.imeService == null || !InputControllers.isSubtypeActive()) {
            return null;
        }
        IndexedStore<KeyMapSkin> store = InputControllers.getSubtypeController().getSessionStore();
        return id < store.capacity() ? store : null;
    }

    private static KeyMapSkin map(int id) {
        IndexedStore<KeyMapSkin> store = latinStore(id);
        return store != null ? store.get(id) : maps[id];
    }

    private static void keep(int id, KeyMapSkin skin) {
        IndexedStore<KeyMapSkin> store = latinStore(id);
        if (store != null) {
            store.set(id, skin);
        } else {
            maps[id] = skin;
        }
    }

    /**
     * The map of the id, loaded when needed (through SkinMapManager, which lays the keyboard out
     * before map 0 and builds map 0 before any other); null for an id out of range or suspended.
     */
    public static synchronized KeyMapSkin get(int id) {
        if (!valid(id)) {
            return null;
        }
        if (map(id) == null && !suspended[id]) {
            KeyboardExt ext = InputCoreManager.mKeyboardExt;
            if (latinStore(id) != null && ext != null
                    && id == InputControllers.getSubtypeController().mapKeyCode((byte) ext.mId)) {
                keep(id, KeyMapSkinLoader.getInstance().load(ext));
            } else {
                SkinMapManager.ensureMap((byte) id);
            }
        }
        return map(id);
    }

    public static KeyMapSkin getKeyMap(int id) { return get(id); }
    public static KeyMapSkin getKeymap(int id) { return get(id); }
    public static KeyMapSkin getLoader(int id) { return get(id); }
    public static KeyMapSkin forSkin(int id) { return get(id); }
    public static KeyMapSkin getKeyMapSkin(int id) { return get(id); }

    /** The map of the id if it is loaded; nothing is loaded. */
    public static synchronized KeyMapSkin find(int id) {
        return valid(id) ? map(id) : null;
    }

    /** Loads the map of the id anew. */
    public static synchronized void load(byte id) {
        release(id);
        get(id);
    }

    public static void reload(byte id) {
        load(id);
    }

    public static void preload(int id) {
        get(id);
    }

    public static void prepare(int id) {
        get(id);
    }

    /** Makes the skin the map of the id (null drops it). */
    public static synchronized void setKeyMapSkin(int id, KeyMapSkin skin) {
        if (valid(id)) {
            keep(id, skin);
        }
    }

    public static void attachSkin(byte id, KeyMapSkin skin) {
        setKeyMapSkin(id, skin);
    }

    /** Keeps data for the map of the id (a skin, or map bytes read when it loads next). */
    public static synchronized void put(byte id, Object value) {
        if (!valid(id)) {
            return;
        }
        if (value instanceof KeyMapSkin) {
            keep(id, (KeyMapSkin) value);
        } else if (value == null || value instanceof byte[]) {
            extraData[id] = (byte[]) value;
        }
    }

    public static synchronized byte[] getExtraData(int id) {
        return valid(id) ? extraData[id] : null;
    }

    public static synchronized void release(int id) {
        if (valid(id) && map(id) != null) {
            // The base map in use goes with its slot, so the next request builds it anew.
            if (map(id) == KeyMapSkin.sInstance) {
                KeyMapSkin.sInstance = null;
            }
            map(id).clean();
            keep(id, null);
        }
    }

    public static void remove(int id) {
        release(id);
    }

    public static void resetKeyMap(byte id) {
        release(id);
    }

    /** Releases the keyboard maps. */
    public static synchronized void clear() {
        for (int i = 0; i < FIRST_EXTRA; i++) {
            release(i);
            // The Chinese controller's map of an id the Latin controller's store holds now.
            if (maps[i] != null) {
                maps[i].clean();
                maps[i] = null;
            }
        }
    }

    /** Releases the candidate, hard-keyboard and extension maps. */
    public static synchronized void clearExtra() {
        for (int i = FIRST_EXTRA; i < SIZE; i++) {
            release(i);
            extraData[i] = null;
        }
    }

    public static void reset() {
        clear();
        clearExtra();
    }

    /** The keyboard height changed: maps are measured anew when next requested. */
    public static void resetHeight() {
        reset();
    }

    /** Drops the map of the id and keeps it from loading until resumed. */
    public static synchronized void suspendKeyMaps(byte id) {
        if (valid(id)) {
            release(id);
            suspended[id] = true;
        }
    }

    public static synchronized void resumeKeyMaps(byte id) {
        if (valid(id)) {
            suspended[id] = false;
            get(id);
        }
    }

    /** Remembers the key-map flag the layout was shown with. */
    public static synchronized void setMode(byte id, byte flag) {
        if (valid(id)) {
            modes[id] = flag;
        }
    }

    public static synchronized byte getMode(int id) {
        return valid(id) ? modes[id] : 0;
    }

    public static void setEngineState(Object state) {
        engineState = state;
    }

    public static Object getEngineState() {
        return engineState;
    }

    /** The skin's icon of the index. */
    public static Bitmap getBitmap(byte index) {
        return KeyMapSkin.getIcon(index);
    }

    /** The skin's icon of the index at the unit size (1 = as drawn). */
    public static Bitmap createBackground(byte index, float unitSize) {
        Bitmap icon = KeyMapSkin.getIcon(index);
        if (icon == null || unitSize <= 0 || unitSize == 1f) {
            return icon;
        }
        int w = Math.max(1, Math.round(icon.getWidth() * unitSize));
        int h = Math.max(1, Math.round(icon.getHeight() * unitSize));
        return Bitmap.createScaledBitmap(icon, w, h, true);
    }

    /**
     * Keyboard heights for the steps of the height setting (step i is size level i - 3), as
     * SkinMapManager.computeOffsets gives them.
     */
    public static int[] generateHeights(int count) {
        return SkinMapManager.computeOffsets(count);
    }

    /**
     * A panel's map was laid out with the metrics: it becomes the map of its id, so later requests
     * get the laid-out map.
     */
    public static synchronized void dispatch(KeyMapSkin panel, byte id, int keyboardState, StyleSheet sheet,
            KeyMapSkin.LayoutMetrics metrics) {
        if (panel != null && valid(id)) {
            keep(id, panel);
        }
    }
}
