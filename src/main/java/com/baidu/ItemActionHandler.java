package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Routes a non-empty id through ActivityLauncher with code 59; an empty id or bad JSON is swallowed,
 * and the callback still gets null.
 */
public class ItemActionHandler implements BridgeHandler {
    private Context mContext;
    private String mId;

    public ItemActionHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        try {
            JSONObject params = new JSONObject(data);
            parseParams(params);
            if(TextUtils.isEmpty(mId)) {
                throw new IllegalArgumentException("id can not be empty");
            }
            ActivityLauncher.launchByCode(mContext, (byte) 59, mId);
        } catch (Exception e) {
        } finally {
            if(callback != null) {
                callback.onResult(null);
            }
        }
    }

    private void parseParams(JSONObject params) {
        this.mId = params.optString("id");
    }
}
