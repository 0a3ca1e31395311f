/*
 * Validates a skin-apply request and opens main tab 0 with second argument 1, passing the skin
 * type, id and token in a bundle. A request needs a type of 0 or more, plus either a non-empty
 * token or a non-negative id. Any exception is swallowed, and the callback receives null.
 */
package com.baidu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

public class SkinApplyHandler implements BridgeHandler {
    private Context mContext;
    private int mId = -1;
    private int mType = -1;
    private String token;

    public SkinApplyHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        try {
            JSONObject params = new JSONObject(data);
            parseParams(params);

            // Example: {"type":1,"id":-1} with no token fails here. {"type":1,"token":"x"} passes,
            // and -1 is sent as skin_id.
            if(TextUtils.isEmpty(token) && mId < 0) {
                throw new IllegalArgumentException("token and id are all empty!");
            }
            if(mType < 0) {
                throw new IllegalArgumentException("type can not be empty!");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("skin_type", mType);
            bundle.putInt("skin_id", mId);
            bundle.putString("skin_token", token);
            ActivityLauncher.openMainTab(mContext, 0, 1, bundle);
        } catch (Exception e) {
        } finally {
            if(callback != null) {
                callback.onResult(null);
            }
        }
    }

    private void parseParams(JSONObject params) {
        // -1 marks an absent id or type, and an absent token becomes "". Every call overwrites all
        // three fields.
        this.mId = params.optInt("id", -1);
        this.mType = params.optInt("type", -1);
        this.token = params.optString("token");
    }
}
