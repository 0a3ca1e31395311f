package com.baidu;

import org.json.JSONObject;

/**
 * Reads the fields of an ad's JSON. Missing or malformed fields give -1 (numbers) or null (texts).
 */
public class AdJsonParser {
    private static final AdJsonParser INSTANCE = new AdJsonParser();

    private AdJsonParser() {
    }

    public static AdJsonParser getInstance() {
        return INSTANCE;
    }

    public int getInt(JSONObject json, String key) {
        if (json == null || !json.has(key)) {
            return -1;
        }
        return json.optInt(key, -1);
    }

    /** Like getInt, but also accepts the number written as text, such as "2". */
    public int getIntValue(JSONObject json, String key) {
        String text = getString(json, key);
        if (text == null) {
            return -1;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public long getLong(JSONObject json, String key) {
        if (json == null || !json.has(key)) {
            return -1L;
        }
        return json.optLong(key, -1L);
    }

    public String getString(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key, null);
    }

    /** A text meant for display: trimmed, and null when empty. */
    public String getText(JSONObject json, String key) {
        String text = getString(json, key);
        if (text == null) {
            return null;
        }
        text = text.trim();
        return text.isEmpty() ? null : text;
    }
}
