/*
 * Lets processes other than the main one read and write named SharedPreferences files through a
 * content provider, while main-process code wraps the same files in Store objects. A URI's first
 * path segment names the file, the second picks the value type for writes, and the third is the
 * key. query returns one text column, update and insert put a typed value and apply it, and delete
 * removes the key. When the provider is built directly instead of by the system, it reads the
 * files through InputCoreManager's context.
 */
package com.baidu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

/**
 * Preferences shared between the app's processes. Inside the main process callers use the stores
 * of {@link #instance} directly; other processes go through this provider with URIs of the form
 * content://authority/store/type/key (type: string, int, long or boolean), reading with query and
 * writing with update (value under "value").
 */
public class PreferenceProvider extends ContentProvider {
    /** The provider of the main process once it is created. */
    public static PreferenceProvider instance;

    /**
     * Set by the resources constructor, or filled from the context in onCreate when still null.
     */
    private Resources resources;

    public PreferenceProvider() {
    }

    /** A provider for the main process that knows the app's resources before onCreate. */
    public PreferenceProvider(Resources resources) {
        this.resources = resources;
        // Publishing the instance here lets main-process code reach the stores before the system
        // calls onCreate.
        instance = this;
    }

    @Override
    public boolean onCreate() {
        instance = this;
        // Keeps resources handed to the constructor and only falls back to the context's own.
        if (resources == null && getContext() != null) {
            resources = getContext().getResources();
        }
        return true;
    }

    /** One named store. */
    public static final class Store {
        private final SharedPreferences prefs;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String getPrefString(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        public void setPrefString(String key, String value) {
            prefs.edit().putString(key, value).apply();
        }

        public int getPrefInt(String key, int defaultValue) {
            return prefs.getInt(key, defaultValue);
        }

        public void setPrefInt(String key, int value) {
            prefs.edit().putInt(key, value).apply();
        }

        public boolean getPrefBoolean(String key, boolean defaultValue) {
            return prefs.getBoolean(key, defaultValue);
        }

        public void setPrefBoolean(String key, boolean value) {
            prefs.edit().putBoolean(key, value).apply();
        }

        public long getPrefLong(String key, long defaultValue) {
            return prefs.getLong(key, defaultValue);
        }

        public void setPrefLong(String key, long value) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    private Context context() {
        // getContext() is null for a provider built with new instead of by the system, so the
        // input core's context is used then.
        return getContext() != null ? getContext() : InputCoreManager.getContext();
    }

    public Store getDPreference(String name) {
        // Each call wraps the preferences file of that name in a new Store; Android keeps one
        // SharedPreferences object per name in a process, so Stores for the same name see each
        // other's writes at once.
        return new Store(context().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3) {
            return null;
        }
        SharedPreferences prefs = context().getSharedPreferences(seg.get(0), Context.MODE_PRIVATE);
        String key = seg.get(2);
        // A missing key gives null rather than an empty cursor, so the caller can tell "absent"
        // from a stored value.
        if (!prefs.contains(key)) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        // The type segment is ignored on reads: the stored value is turned into text, so an int 5
        // comes back as "5" and a boolean as "true".
        cursor.addRow(new Object[]{String.valueOf(prefs.getAll().get(key))});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3 || values == null || !values.containsKey("value")) {
            return 0;
        }
        SharedPreferences.Editor editor = context().getSharedPreferences(seg.get(0), Context.MODE_PRIVATE).edit();
        String key = seg.get(2);
        // The type segment picks the typed put; any other segment, including "string", stores the
        // value as text.
        switch (seg.get(1)) {
            case "int":
                editor.putInt(key, values.getAsInteger("value"));
                break;
            case "long":
                editor.putLong(key, values.getAsLong("value"));
                break;
            case "boolean":
                editor.putBoolean(key, values.getAsBoolean("value"));
                break;
            default:
                editor.putString(key, values.getAsString("value"));
                break;
        }
        editor.apply();
        // Reports one row once the write is applied, whether or not the value changed.
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert is the same write as update and answers with the same URI when it took place.
        return update(uri, values, null, null) > 0 ? uri : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3) {
            return 0;
        }
        // Returns 1 even when the key was not stored.
        context().getSharedPreferences(seg.get(0), Context.MODE_PRIVATE).edit().remove(seg.get(2)).apply();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
