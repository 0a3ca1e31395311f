/*
 * Turns the JSON text of a template query answer into a TemplateQueryResponse, converting each
 * template object through TemplateWrapper.fromJson.
 */
package com.baidu;

import com.baidu.input.ime.searchservice.card.TemplateWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a template query answer: {"version": n, "templates": [{"id", "ver", "content"}, ...]}.
 */
public class TemplateParser {

    /** Null when the text is not such an answer. */
    public TemplateQueryResponse parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            TemplateQueryResponse response = new TemplateQueryResponse();
            // optLong gives 0 when version is missing or not a number.
            response.version = json.optLong("version");
            JSONArray array = json.optJSONArray("templates");
            // A missing templates array leaves the list empty; the null check sits in the loop
            // condition.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects, or for which fromJson returns null, are skipped
                // rather than failing the whole answer.
                TemplateWrapper template = item == null ? null : TemplateWrapper.fromJson(item);
                if (template != null) {
                    response.templates.add(template);
                }
            }
            return response;
        } catch (JSONException e) {
            return null;
        }
    }
}
