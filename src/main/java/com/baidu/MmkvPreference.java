/*
 * Every PreferenceStore call is forwarded to one XmlPreference built over the name "mmkv", with
 * arguments, defaults and results passed through unchanged. The put, remove and clear methods
 * discard the inner call's result and return this adapter, so chained calls stay on the
 * PreferenceStore type.
 */
package com.baidu;

import android.content.Context;

/**
 * The MMKV store of the preference registry. MMKV itself is not on the class path, so the values
 * live in a private SharedPreferences file ("mmkv") through XmlPreference.
 */
public final class MmkvPreference implements PreferenceStore {
    /**
     * Created once in the constructor and never replaced, so missing keys, defaults and when
     * writes persist all follow XmlPreference.
     */
    private final XmlPreference store;

    public MmkvPreference(Context context) {
        store = new XmlPreference(context, "mmkv");
    }

    @Override
    public void setKeyAdapter(PreferenceKeyAdapter keyAdapter) {
        // The adapter is handed on, not kept here, so it takes effect only inside the inner store.
        store.setKeyAdapter(keyAdapter);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }

    @Override
    public boolean getBoolean(int index, boolean defaultValue) {
        // Indexed getters take a default just as the keyed ones do; this class adds no fallback of
        // its own.
        return store.getBoolean(index, defaultValue);
    }

    @Override
    public byte getByteAt(int index, byte defaultValue) {
        // Bytes and shorts have only index forms here; this class has no keyed byte or short
        // getter.
        return store.getByteAt(index, defaultValue);
    }

    @Override
    public short getShortAt(int index, short defaultValue) {
        return store.getShortAt(index, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return store.getFloat(key, defaultValue);
    }

    @Override
    public float getFloat(int index, float defaultValue) {
        return store.getFloat(index, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return store.getInt(key, defaultValue);
    }

    @Override
    public int getInt(int index, int defaultValue) {
        return store.getInt(index, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return store.getLong(key, defaultValue);
    }

    @Override
    public long getLong(int index, long defaultValue) {
        return store.getLong(index, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    @Override
    public String getString(int index, String defaultValue) {
        return store.getString(index, defaultValue);
    }

    @Override
    public void apply() {
        // apply returns nothing, while commit below passes XmlPreference's boolean result straight
        // back.
        store.apply();
    }

    @Override
    public boolean commit() {
        return store.commit();
    }

    @Override
    public PreferenceStore clear() {
        // Returning this rather than the inner store lets clear().putInt(...) go on through this
        // adapter.
        store.clear();
        return this;
    }

    @Override
    public boolean isEmpty() {
        return store.isEmpty();
    }

    @Override
    public PreferenceStore putBoolean(String key, boolean value) {
        // Every put follows this pattern: for example, putInt("a", 1).putLong("b", 2L).apply()
        // sends both values and then the apply to XmlPreference.
        store.putBoolean(key, value);
        return this;
    }

    @Override
    public PreferenceStore putBooleanAt(int index, boolean value) {
        store.putBooleanAt(index, value);
        return this;
    }

    @Override
    public PreferenceStore putByteAt(int index, byte value) {
        store.putByteAt(index, value);
        return this;
    }

    @Override
    public PreferenceStore putShortAt(int index, short value) {
        store.putShortAt(index, value);
        return this;
    }

    @Override
    public PreferenceStore putFloat(String key, float value) {
        store.putFloat(key, value);
        return this;
    }

    @Override
    public PreferenceStore putFloatAt(int index, float value) {
        store.putFloatAt(index, value);
        return this;
    }

    @Override
    public PreferenceStore putInt(String key, int value) {
        store.putInt(key, value);
        return this;
    }

    @Override
    public PreferenceStore putIntAt(int index, int value) {
        store.putIntAt(index, value);
        return this;
    }

    @Override
    public PreferenceStore putLong(String key, long value) {
        store.putLong(key, value);
        return this;
    }

    @Override
    public PreferenceStore putLongAt(int index, long value) {
        store.putLongAt(index, value);
        return this;
    }

    @Override
    public PreferenceStore putString(String key, String value) {
        store.putString(key, value);
        return this;
    }

    @Override
    public PreferenceStore putStringAt(int index, String value) {
        store.putStringAt(index, value);
        return this;
    }

    @Override
    public PreferenceStore remove(String key) {
        // Keyed and indexed removals are separate calls on the inner store.
        store.remove(key);
        return this;
    }

    @Override
    public PreferenceStore removeAt(int index) {
        store.removeAt(index);
        return this;
    }

    @Override
    public PreferenceStore removeStringAt(int index) {
        // removeStringAt and removeFloatAt are typed removals by index; XmlPreference decides
        // which entries they clear.
        store.removeStringAt(index);
        return this;
    }

    @Override
    public PreferenceStore removeFloatAt(int index) {
        store.removeFloatAt(index);
        return this;
    }
}
