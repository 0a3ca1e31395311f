/*
 * Builds a SearchItem from the cursor's current row, looking up each column by name. The caller
 * positions the cursor, and summary is never filled.
 */
package com.baidu;

import android.database.Cursor;

/** Reads a row of the settings search index (SettingsSearchDao) into a SearchItem. */
public final class SearchItemReader {

    private SearchItemReader() {
    }

    public static SearchItem readItem(Cursor c) {
        SearchItem item = new SearchItem();
        item.title = string(c, "title");
        item.key = string(c, "pref_key");
        item.entries = string(c, "entries");
        item.entryValues = string(c, "entry_values");
        item.defaultValue = string(c, "default_value");
        item.valueType = string(c, "value_type");
        item.screenType = c.getInt(c.getColumnIndex("screen_type"));
        String related = string(c, "related_keys");
        // A null related_keys column becomes an empty string, so relatedKeys is never null,
        // matching the field's initializer.
        item.relatedKeys = related == null ? "" : related;
        item.requiredValue = string(c, "required_value");
        item.targetClass = string(c, "target_class");
        return item;
    }

    /**
     * The column is looked up by name on every call; a column missing from the query gives index
     * -1.
     */
    private static String string(Cursor c, String column) {
        return c.getString(c.getColumnIndex(column));
    }
}
