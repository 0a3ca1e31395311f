package com.baidu;

/**
 * A preference store as the code holds it: values by string key or by numbered index
 * ({@link PreferenceStore}). The concrete store is {@link PrefsHolder.Store}.
 */
public abstract class Preferences implements PreferenceStore {
}
