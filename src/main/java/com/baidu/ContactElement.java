package com.baidu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A spoken contact name (a short result in an editor that takes addresses or numbers).
 */
public class ContactElement extends BaseEvent {

    private ContactElement(JSONObject top) {
        super(top);
    }

    public static ContactElement create(String name) {
        JSONObject top = new JSONObject();
        try {
            top.put("name", name);
        } catch (JSONException e) {
            // a String value cannot fail
        }
        return new ContactElement(top);
    }

    public String getName() {
        return top.optString("name");
    }

    @Override
    public String toString() {
        return "ContactElement{" + getName() + "}";
    }
}
