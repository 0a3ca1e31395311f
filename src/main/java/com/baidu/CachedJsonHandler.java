/*
 * Ignores the request data and returns the provider's JSON to the callback once it parses as an
 * object. Empty or unparsable JSON yields null. Otherwise the callback gets the object serialized
 * again, so spacing may differ from the input.
 */
package com.baidu;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedJsonHandler implements BridgeHandler {
    private JsonProvider provider;

    public CachedJsonHandler(JsonProvider provider) {
        this.provider = provider;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        String json = provider.getJson();
        JSONObject jo = null;
        if(!TextUtils.isEmpty(json)) {
            try {
                jo = new JSONObject(json);
            } catch (JSONException e) {
                jo = null;
            }
        }
        if(callback != null) {
            callback.onResult(jo == null ? null : jo.toString());
        }
    }

    /**
     * Called once per request; a null or empty return yields a null result.
     */
    public static interface JsonProvider {
        String getJson();
    }
}
