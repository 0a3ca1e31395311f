/*
 * Gives the whole program one preference object and routes each read or write to one of two
 * underlying stores. Calls with string keys always go to the main store; calls with an index are
 * routed by at(), which asks the log key table first and then the main one. Each underlying store
 * is opened lazily on first use and cached, and stays unopened (so opening is retried on every
 * call) while neither the service registry nor the application is available. Apply and commit act
 * on both stores, while clear, isEmpty and setKeyAdapter act on the main one only.
 */
package com.baidu;

import android.app.Application;

import com.baidu.input.pub.PreferenceKeys;

/**
 * The program's preference stores as the code reaches them. Every field is the same store: keys
 * given as strings, and indexes of PreferenceKeys, are the main (default) preferences that the
 * settings screens also write; indexes that LogPreferenceKeys names are the "log_preferences"
 * store. The stores registered with ServiceRegistry.preferences are used; until they are, a store
 * is opened directly on the same file. Without an application, and for an index neither table
 * names, reads give their default and writes are dropped.
 */
public final class PrefsHolder {
    /**
     * File name of the log store, opened with LogPreferenceKeys as its key table.
     */
    private static final String LOG_STORE = "log_preferences";

    /**
     * The single instance behind every public field, so a write through any field is visible
     * through all the others.
     */
    private static final Store STORE = new Store();

    public static final Store prefs = STORE;
    public static final Store preferences = STORE;
    public static final Store mainPrefs = STORE;
    public static final Store prefStore = STORE;
    public static final Store preferenceStore = STORE;
    public static final Store store = STORE;
    public static final Store settings = STORE;
    public static final Store settingsPrefs = STORE;
    public static final Store statePrefs = STORE;
    public static final Store globalPrefs = STORE;
    public static final Store generalPrefs = STORE;
    public static final Store userPrefs = STORE;
    public static final Store listPrefs = STORE;
    public static final Store flagPrefs = STORE;
    public static final Store primaryFlags = STORE;
    public static final Store secondaryFlags = STORE;
    public static final Store primaryPrefs = STORE;
    public static final Store secondaryPrefs = STORE;
    public static final Store prefsSecondary = STORE;
    public static final Store prefsAlt = STORE;
    public static final Store switchPrefs = STORE;
    public static final Store recommendPrefs = STORE;
    public static final Store emojiPrefs = STORE;
    public static final Store voicePrefs = STORE;
    public static final Store asrPrefs = STORE;
    public static final Store offlinePrefs = STORE;
    public static final Store cloudSettings = STORE;
    public static final Store layoutPrefs = STORE;
    public static final Store corePrefs = STORE;
    public static final Store indexedPrefs = STORE;
    public static final Store hintPrefs = STORE;
    public static final Store tipPrefs = STORE;
    public static final Store guidePreferences = STORE;
    public static final Store skinPreferences = STORE;
    public static final Store clientPreferences = STORE;
    public static final Store harmonyPrefs = STORE;
    public static final Store versionPrefs = STORE;
    public static final Store updatePrefs = STORE;
    public static final Store cachePrefs = STORE;
    public static final Store stringPrefs = STORE;
    public static final Store boolPrefs = STORE;
    public static final Store extraPrefs = STORE;
    public static final Store editor = STORE;
    public static final Store plus = STORE;

    private PrefsHolder() {
    }

    /** The main store and the log store behind one object. */
    public static final class Store extends Preferences {
        /**
         * Null until open succeeds; while it returns null, the next call tries to open again.
         */
        private PreferenceStore main;
        private PreferenceStore log;

        Store() {
        }

        /**
         * Synchronized on the Store, so concurrent first calls open the main store only once;
         * log() takes the same lock.
         */
        private synchronized PreferenceStore main() {
            if (main == null) {
                main = open(PreferenceDefaults.getDefaultFileName(), PreferenceKeys.getInstance());
            }
            return main;
        }

        private synchronized PreferenceStore log() {
            if (log == null) {
                log = open(LOG_STORE, LogPreferenceKeys.getInstance());
            }
            return log;
        }

        /**
         * Only IllegalStateException from the registry leads to the direct fallback; any other
         * exception reaches the caller.
         */
        private static PreferenceStore open(String name, final StringTableBase keys) {
            if (ServiceRegistry.preferences != null) {
                try {
                    return ServiceRegistry.preferences.getPreference(name);
                } catch (IllegalStateException e) {
                    // Not registered under this name: opened directly below.
                }
            }
            Application app = ImeEnv.getApplication();
            if (app == null) {
                // A null store makes callers return their default or drop the write.
                return null;
            }
            XmlPreference preference = new XmlPreference(app, name);
            // Only a directly opened store gets this table's getKey as its key adapter here; a
            // registry store is returned as it is.
            preference.setKeyAdapter(keys::getKey);
            return preference;
        }

        /**
         * The store an index belongs to: the log store for the indexes LogPreferenceKeys names,
         * else the main store for those PreferenceKeys names; null for an index neither names.
         */
        private PreferenceStore at(int index) {
            // The log table is asked first, so an index that both tables name is routed to the log
            // store.
            if (LogPreferenceKeys.getInstance().getText(index) != null) {
                return log();
            }
            return PreferenceKeys.getInstance().getText(index) != null ? main() : null;
        }

        @Override
        public void setKeyAdapter(PreferenceKeyAdapter keyAdapter) {
            // Only the main store takes the new adapter; the log store keeps the one it was opened
            // with.
            PreferenceStore s = main();
            if (s != null) {
                s.setKeyAdapter(keyAdapter);
            }
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            PreferenceStore s = main();
            return s == null ? defaultValue : s.getBoolean(key, defaultValue);
        }

        @Override
        public boolean getBoolean(int index, boolean defaultValue) {
            PreferenceStore s = at(index);
            return s == null ? defaultValue : s.getBoolean(index, defaultValue);
        }

        @Override
        public byte getByteAt(int index, byte defaultValue) {
            PreferenceStore s = at(index);
            // Bytes are stored as ints and narrowed on read, so a stored 300 reads back as 44 (300
            // − 256).
            return s == null ? defaultValue : (byte) s.getInt(index, defaultValue);
        }

        @Override
        public short getShortAt(int index, short defaultValue) {
            PreferenceStore s = at(index);
            // Narrowing also applies to shorts: a stored 70000 reads back as 4464 (70000 − 65536).
            return s == null ? defaultValue : (short) s.getInt(index, defaultValue);
        }

        @Override
        public float getFloat(String key, float defaultValue) {
            PreferenceStore s = main();
            return s == null ? defaultValue : s.getFloat(key, defaultValue);
        }

        @Override
        public float getFloat(int index, float defaultValue) {
            PreferenceStore s = at(index);
            return s == null ? defaultValue : s.getFloat(index, defaultValue);
        }

        @Override
        public int getInt(String key, int defaultValue) {
            PreferenceStore s = main();
            return s == null ? defaultValue : s.getInt(key, defaultValue);
        }

        @Override
        public int getInt(int index, int defaultValue) {
            PreferenceStore s = at(index);
            return s == null ? defaultValue : s.getInt(index, defaultValue);
        }

        @Override
        public long getLong(String key, long defaultValue) {
            PreferenceStore s = main();
            return s == null ? defaultValue : s.getLong(key, defaultValue);
        }

        @Override
        public long getLong(int index, long defaultValue) {
            PreferenceStore s = at(index);
            return s == null ? defaultValue : s.getLong(index, defaultValue);
        }

        @Override
        public String getString(String key, String defaultValue) {
            PreferenceStore s = main();
            return s == null ? defaultValue : s.getString(key, defaultValue);
        }

        @Override
        public String getString(int index, String defaultValue) {
            PreferenceStore s = at(index);
            return s == null ? defaultValue : s.getString(index, defaultValue);
        }

        /** Writes reach either store, so both are applied. */
        @Override
        public void apply() {
            PreferenceStore m = main();
            // log() opens the log store even if nothing was written to it.
            PreferenceStore l = log();
            if (m != null) {
                m.apply();
            }
            // The identity check avoids applying twice when the registry hands back one object for
            // both names.
            if (l != null && l != m) {
                l.apply();
            }
        }

        @Override
        public boolean commit() {
            PreferenceStore m = main();
            PreferenceStore l = log();
            // A missing main store counts as success; &= still runs the log commit after the main
            // one has failed.
            boolean ok = m == null || m.commit();
            if (l != null && l != m) {
                ok &= l.commit();
            }
            return ok;
        }

        /** Clears the main preferences. */
        @Override
        public Store clear() {
            // The log store is left untouched.
            PreferenceStore s = main();
            if (s != null) {
                s.clear();
            }
            return this;
        }

        @Override
        public boolean isEmpty() {
            PreferenceStore s = main();
            // A store that cannot be opened counts as empty.
            return s == null || s.isEmpty();
        }

        @Override
        public Store putBoolean(String key, boolean value) {
            PreferenceStore s = main();
            if (s != null) {
                s.putBoolean(key, value);
            }
            return this;
        }

        @Override
        public Store putBooleanAt(int index, boolean value) {
            // An index that neither table names is dropped silently, and the Store is still
            // returned for chaining.
            PreferenceStore s = at(index);
            if (s != null) {
                s.putBooleanAt(index, value);
            }
            return this;
        }

        public Store putBoolean(int index, boolean value) {
            return putBooleanAt(index, value);
        }

        public Store putBooleanByIndex(int index, boolean value) {
            return putBooleanAt(index, value);
        }

        @Override
        public Store putByteAt(int index, byte value) {
            // Bytes and shorts go through putIntAt, which is why getByteAt and getShortAt read
            // them with getInt.
            return putIntAt(index, value);
        }

        @Override
        public Store putShortAt(int index, short value) {
            return putIntAt(index, value);
        }

        @Override
        public Store putFloat(String key, float value) {
            PreferenceStore s = main();
            if (s != null) {
                s.putFloat(key, value);
            }
            return this;
        }

        @Override
        public Store putFloatAt(int index, float value) {
            PreferenceStore s = at(index);
            if (s != null) {
                s.putFloatAt(index, value);
            }
            return this;
        }

        public Store putFloat(int index, float value) {
            return putFloatAt(index, value);
        }

        @Override
        public Store putInt(String key, int value) {
            PreferenceStore s = main();
            if (s != null) {
                s.putInt(key, value);
            }
            return this;
        }

        @Override
        public Store putIntAt(int index, int value) {
            PreferenceStore s = at(index);
            if (s != null) {
                s.putIntAt(index, value);
            }
            return this;
        }

        public Store putInt(int index, int value) {
            return putIntAt(index, value);
        }

        @Override
        public Store putLong(String key, long value) {
            PreferenceStore s = main();
            if (s != null) {
                s.putLong(key, value);
            }
            return this;
        }

        @Override
        public Store putLongAt(int index, long value) {
            PreferenceStore s = at(index);
            if (s != null) {
                s.putLongAt(index, value);
            }
            return this;
        }

        public Store putLong(int index, long value) {
            return putLongAt(index, value);
        }

        @Override
        public Store putString(String key, String value) {
            PreferenceStore s = main();
            if (s != null) {
                s.putString(key, value);
            }
            return this;
        }

        @Override
        public Store putStringAt(int index, String value) {
            PreferenceStore s = at(index);
            if (s != null) {
                s.putStringAt(index, value);
            }
            return this;
        }

        public Store putString(int index, String value) {
            return putStringAt(index, value);
        }

        @Override
        public Store remove(String key) {
            PreferenceStore s = main();
            if (s != null) {
                s.remove(key);
            }
            return this;
        }

        @Override
        public Store removeAt(int index) {
            PreferenceStore s = at(index);
            if (s != null) {
                s.removeAt(index);
            }
            return this;
        }

        public Store remove(int index) {
            return removeAt(index);
        }

        @Override
        public Store removeStringAt(int index) {
            // The typed removes and removeAt remove the same key, whatever type it holds.
            return removeAt(index);
        }

        @Override
        public Store removeFloatAt(int index) {
            return removeAt(index);
        }
    }
}
