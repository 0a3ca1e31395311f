/*
 * Implements PreferenceStore over Android SharedPreferences, choosing the default preferences or a
 * named file at construction. Reads go straight to SharedPreferences. Each write goes through one
 * Editor created at construction, so changes stay pending until apply or commit. Index-based calls
 * turn the index into a key through the key adapter. Without an adapter they return the default or
 * do nothing. Empty keys are ignored on both reads and writes.
 */
package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public final class XmlPreference implements PreferenceStore {
    private final SharedPreferences preferences;
    /**
     * A single editor is reused for every write, so edits pile up across calls. On commit,
     * SharedPreferences applies clear before the pending puts, whatever order they were made in.
     */
    private final SharedPreferences.Editor mEditor;
    private PreferenceKeyAdapter keyAdapter;

    public XmlPreference(Context context, String fileName) {
        Checks.checkParameterNotNull(context, "context");
        Checks.checkParameterNotNull(fileName, "fileName");

        // A fileName equal to the default name opens the app's default preferences rather than a
        // file of that name; mode 0 is MODE_PRIVATE.
        SharedPreferences sharedPreferences = Checks.areEqual(fileName, PreferenceDefaults.getDefaultFileName())
                ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(fileName, 0);

        preferences = sharedPreferences;
        SharedPreferences.Editor editor = this.preferences.edit();
        Checks.checkExpressionNotNull(editor, "mPreferences.edit()");
        this.mEditor = editor;
    }

    public void setKeyAdapter(PreferenceKeyAdapter keyAdapter) {
        Checks.checkParameterNotNull(keyAdapter, "keyAdapter");
        this.keyAdapter = keyAdapter;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Checks.checkParameterNotNull(key, "key");
        // An empty key returns the default without touching storage. SharedPreferences throws
        // ClassCastException if the key holds a value of another type.
        return !this.isValidKey(key) ? defaultValue : this.preferences.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(int index, boolean defaultValue) {
        // With no adapter the index is ignored. With one, the mapped key passes through the
        // string-key getter and its null and empty checks.
        return this.keyAdapter == null ? defaultValue : this.getBoolean(keyAdapter.getKey(index), defaultValue);
    }

    @Override
    public byte getByteAt(int index, byte defaultValue) {
        // Reads through getInt and narrows the result, so a stored 300 comes back as (byte) 300 =
        // 44.
        return (byte) getInt(index, defaultValue);
    }

    @Override
    public short getShortAt(int index, short defaultValue) {
        // Narrows in the same way: a stored 70000 returns (short) 70000 = 4464.
        return (short) getInt(index, defaultValue);
    }

    @Override
    public boolean isEmpty() {
        // Looks only at stored values; edits still pending in the editor are not seen until apply
        // or commit.
        return this.preferences.getAll().isEmpty();
    }

    public float getFloat(String key, float defaultValue) {
        Checks.checkParameterNotNull(key, "key");
        return !this.isValidKey(key) ? defaultValue : this.preferences.getFloat(key, defaultValue);
    }


    public float getFloat(int index, float defaultValue) {
        return this.keyAdapter == null ? defaultValue : this.getFloat(keyAdapter.getKey(index), defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        Checks.checkParameterNotNull(key, "key");
        return !this.isValidKey(key) ? defaultValue : this.preferences.getInt(key, defaultValue);
    }

    public int getInt(int index, int defaultValue) {
        return this.keyAdapter == null ? defaultValue : this.getInt(keyAdapter.getKey(index), defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        Checks.checkParameterNotNull(key, "key");
        return !this.isValidKey(key) ? defaultValue : this.preferences.getLong(key, defaultValue);
    }

    public long getLong(int index, long defaultValue) {
        return this.keyAdapter == null ? defaultValue : this.getLong(keyAdapter.getKey(index), defaultValue);
    }

    public String getString(String key, String defaultValue) {
        Checks.checkParameterNotNull(key, "key");
        return !this.isValidKey(key) ? defaultValue : this.preferences.getString(key, defaultValue);
    }

    public String getString(int index, String defaultValue) {
        return this.keyAdapter == null ? defaultValue : this.getString(keyAdapter.getKey(index), defaultValue);
    }


    public void apply() {
        // Updates the in-memory values at once and writes to disk in the background, with no
        // result.
        this.mEditor.apply();
    }

    public boolean commit() {
        // Writes synchronously and returns whether the disk write succeeded.
        return this.mEditor.commit();
    }

    public PreferenceStore clear() {
        this.mEditor.clear();
        return (PreferenceStore) this;
    }

    public PreferenceStore putBoolean(String key, boolean value) {
        Checks.checkParameterNotNull(key, "key");
        // An empty key is skipped silently, and the store is still returned so chaining continues.
        if (!this.isValidKey(key)) {
            return (PreferenceStore) this;
        } else {
            this.mEditor.putBoolean(key, value);
            return (PreferenceStore) this;
        }
    }

    public PreferenceStore putBooleanAt(int index, boolean value) {
        // With no adapter the write is dropped silently, and the same holds for the other At
        // writers.
        return this.keyAdapter == null ? (PreferenceStore) this : this.putBoolean(keyAdapter.getKey(index), value);
    }

    public PreferenceStore putFloat(String key, float value) {
        Checks.checkParameterNotNull(key, "key");
        if (!this.isValidKey(key)) {
            return (PreferenceStore) this;
        } else {
            this.mEditor.putFloat(key, value);
            return (PreferenceStore) this;
        }
    }

    public PreferenceStore putFloatAt(int index, float value) {
        return this.keyAdapter == null ? (PreferenceStore) this : this.putFloat(keyAdapter.getKey(index), value);
    }

    public PreferenceStore putInt(String key, int value) {
        Checks.checkParameterNotNull(key, "key");
        if (!this.isValidKey(key)) {
            return (PreferenceStore) this;
        } else {
            this.mEditor.putInt(key, value);
            return (PreferenceStore) this;
        }
    }

    public PreferenceStore putIntAt(int index, int value) {
        return this.keyAdapter == null ? (PreferenceStore) this : this.putInt(keyAdapter.getKey(index), value);
    }

    @Override
    public PreferenceStore putByteAt(int index, byte value) {
        // Widens the byte to int and stores it under the mapped key, matching getByteAt, which
        // reads through getInt; (byte) -1 is stored as int -1.
        return putIntAt(index, value);
    }

    @Override
    public PreferenceStore putShortAt(int index, short value) {
        return putIntAt(index, value);
    }

    public PreferenceStore putLong(String key, long value) {
        Checks.checkParameterNotNull(key, "key");
        if (!this.isValidKey(key)) {
            return (PreferenceStore) this;
        } else {
            this.mEditor.putLong(key, value);
            return (PreferenceStore) this;
        }
    }

    public PreferenceStore putLongAt(int index, long value) {
        return this.keyAdapter == null ? (PreferenceStore) this : this.putLong(keyAdapter.getKey(index), value);
    }

    public PreferenceStore putString(String key, String value) {
        Checks.checkParameterNotNull(key, "key");
        if (!this.isValidKey(key)) {
            return (PreferenceStore) this;
        } else {
            this.mEditor.putString(key, value);
            return (PreferenceStore) this;
        }
    }

    public PreferenceStore putStringAt(int index, String value) {
        return this.keyAdapter == null ? (PreferenceStore) this : this.putString(keyAdapter.getKey(index), value);
    }

    public PreferenceStore remove(String key) {
        Checks.checkParameterNotNull(key, "key");
        if (!this.isValidKey(key)) {
            return (PreferenceStore) this;
        } else {
            this.mEditor.remove(key);
            return (PreferenceStore) this;
        }
    }

    public PreferenceStore removeAt(int index) {
        return this.keyAdapter == null ? (PreferenceStore) this : this.remove(keyAdapter.getKey(index));
    }

    @Override
    public PreferenceStore removeStringAt(int index) {
        // SharedPreferences removes by key alone, so this deletes the mapped key whatever type its
        // value has; removeFloatAt behaves the same.
        return removeAt(index);
    }

    @Override
    public PreferenceStore removeFloatAt(int index) {
        return removeAt(index);
    }


    /**
     * Only null and zero-length strings are invalid; a key made of whitespace passes.
     */
    private final boolean isValidKey(String key) {
        return !TextUtils.isEmpty((CharSequence) key);
    }
}
