package com.baidu.input.ime.searchservice.card;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One card template of the search service: its id, version and layout description (JSON).
 */
public class TemplateWrapper {
    public final String id;
    public final long version;
    public final String content;

    public TemplateWrapper(String id, long version, String content) {
        this.id = id;
        this.version = version;
        this.content = content;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("ver", version).put("content", content);
    }

    /** Null when the object has no id. */
    public static TemplateWrapper fromJson(JSONObject json) {
        String id = json.optString("id", null);
        if (id == null || id.length() == 0) {
            return null;
        }
        return new TemplateWrapper(id, json.optLong("ver"), json.optString("content"));
    }
}
