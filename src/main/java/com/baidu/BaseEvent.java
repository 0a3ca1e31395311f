package com.baidu;

import org.json.JSONObject;

/**
 * A command understood from recognised speech (call, get, an operating word...). type names the
 * kind (2 call, 5 get); top is the understanding result it was parsed from, or null.
 */
public class BaseEvent {
    protected int type;
    protected final JSONObject top;

    public BaseEvent(JSONObject top) {
        this.top = top;
    }

    public int getType() {
        return type;
    }

    public JSONObject getTop() {
        return top;
    }

    @Override
    public String toString() {
        return "type=" + type + (top == null ? "" : " " + top);
    }
}
