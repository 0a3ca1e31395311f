/*
 * Gives typed get and set calls for named preference stores whose data sits behind a content
 * provider, so that processes can share them. Each call builds a URI from the package-based
 * authority, the store name, a type segment and the encoded key. Reads take the first column of
 * the first cursor row as a string and parse it. Writes send a ContentValues with a single "value"
 * entry through update. Provider failures are swallowed, so getters fall back to their default and
 * setters store nothing.
 */
package com.baidu.simeji.dpreference;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Preferences of another process, read and written through the app's preference provider
 * (com.baidu.PreferenceProvider) with URIs content://authority/store/type/key.
 */
public final class DPreference {
    private static final String AUTHORITY_SUFFIX = ".preference";

    private DPreference() {
    }

    private static Uri uri(Context context, String name, String type, String key) {
        // Uri.encode keeps slashes or spaces in the key inside the last path segment; for example,
        // key "a/b" becomes "a%2Fb".
        return Uri.parse("content://" + context.getPackageName() + AUTHORITY_SUFFIX + "/" + name
                + "/" + type + "/" + Uri.encode(key));
    }

    private static String read(Context context, String name, String type, String key) {
        ContentResolver resolver = context.getContentResolver();
        // try-with-resources closes the cursor, and a null cursor is allowed in the resource
        // clause and skipped on close.
        try (Cursor cursor = resolver.query(uri(context, name, type, key), null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // provider not reachable: the default applies
        }
        return null;
    }

    private static void write(Context context, String name, String type, String key, ContentValues values) {
        try {
            context.getContentResolver().update(uri(context, name, type, key), values, null, null);
        } catch (RuntimeException e) {
            // provider not reachable: nothing is stored
        }
    }

    public static String getPrefString(Context context, String name, String key, String defaultValue) {
        String value = read(context, name, "string", key);
        return value != null ? value : defaultValue;
    }

    public static void setPrefString(Context context, String name, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        write(context, name, "string", key, values);
    }

    public static int getPrefInt(Context context, String name, String key, int defaultValue) {
        String value = read(context, name, "int", key);
        try {
            // A stored value that is not a number, such as "abc", returns defaultValue instead of
            // throwing.
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void setPrefInt(Context context, String name, String key, int value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        write(context, name, "int", key, values);
    }

    public static long getPrefLong(Context context, String name, String key, long defaultValue) {
        String value = read(context, name, "long", key);
        try {
            return value != null ? Long.parseLong(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void setPrefLong(Context context, String name, String key, long value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        write(context, name, "long", key, values);
    }

    public static boolean getPrefBoolean(Context context, String name, String key, boolean defaultValue) {
        String value = read(context, name, "boolean", key);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored
        // text reads as false rather than as the default.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public static void setPrefBoolean(Context context, String name, String key, boolean value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        write(context, name, "boolean", key, values);
    }
}
