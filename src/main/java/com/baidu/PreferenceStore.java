/*
 * Declares a key-value store with two ways of addressing values: string keys, and int indexes that
 * implementations can map to keys through a PreferenceKeyAdapter. Getters take a fallback value to
 * return when nothing usable is found. Put, remove and clear return the store for chaining, and
 * apply or commit write the pending changes.
 */
package com.baidu;

public interface PreferenceStore {
    void setKeyAdapter(PreferenceKeyAdapter keyAdapter);

    boolean getBoolean(String key, boolean defaultValue);

    boolean getBoolean(int index, boolean defaultValue);

    /**
     * Byte and short values are offered only in index form, with no string-key variants.
     */
    byte getByteAt(int index, byte defaultValue);

    short getShortAt(int index, short defaultValue);

    float getFloat(String key, float defaultValue);

    float getFloat(int index, float defaultValue);

    int getInt(String key, int defaultValue);

    int getInt(int index, int defaultValue);

    long getLong(String key, long defaultValue);

    long getLong(int index, long defaultValue);

    String getString(String key, String defaultValue);

    String getString(int index, String defaultValue);

    void apply();

    /**
     * Unlike apply, reports the outcome of the write as a boolean.
     */
    boolean commit();

    PreferenceStore clear();

    boolean isEmpty();

    PreferenceStore putBoolean(String key, boolean value);

    PreferenceStore putBooleanAt(int index, boolean value);

    PreferenceStore putByteAt(int index, byte value);

    PreferenceStore putShortAt(int index, short value);

    PreferenceStore putFloat(String key, float value);

    PreferenceStore putFloatAt(int index, float value);

    PreferenceStore putInt(String key, int value);

    PreferenceStore putIntAt(int index, int value);

    PreferenceStore putLong(String key, long value);

    PreferenceStore putLongAt(int index, long value);

    PreferenceStore putString(String key, String value);

    PreferenceStore putStringAt(int index, String value);

    PreferenceStore remove(String key);

    PreferenceStore removeAt(int index);

    PreferenceStore removeStringAt(int index);

    PreferenceStore removeFloatAt(int index);
}
