package com.baidu;

/**
 * A preference store as the code holds it: values by string key or by numbered index
 * ({@link PreferenceStore}), with the index-keyed writes returning the store. The concrete store
 * is {@link PrefsHolder.Store}.
 */
public abstract class Preferences implements PreferenceStore {

    public abstract Preferences putBoolean(int index, boolean value);

    public abstract Preferences putInt(int index, int value);

    public abstract Preferences putLong(int index, long value);

    public abstract Preferences putString(int index, String value);

    public abstract Preferences putFloat(int index, float value);

    public abstract Preferences putBooleanByIndex(int index, boolean value);

    public abstract Preferences remove(int index);
}
