/*
 * Starts ImeOpcateSkinActivity with the url and name from the request plus a fixed "key" of 48424.
 * An empty url aborts before the launch. Any exception is swallowed, and the callback receives
 * null.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.input.ImeOpcateSkinActivity;

import org.json.JSONObject;

public class SkinPreviewHandler implements BridgeHandler {
    private Context mContext;

    private String mUrl;
    private String mName;

    public SkinPreviewHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        try {
            JSONObject params = new JSONObject(data);
            parseParams(params);
            if (TextUtils.isEmpty(mUrl)) {
                throw new IllegalArgumentException("Url must not be empty!");
            }
            Intent intent = new Intent();
            intent.putExtra("url", mUrl);
            intent.putExtra("name", mName);
            intent.putExtra("key", 48424);
            intent.setClass(mContext, ImeOpcateSkinActivity.class);
            // No task flag is added, so the launch depends on mContext; any exception it throws is
            // absorbed by the catch below.
            mContext.startActivity(intent);
        } catch (Exception e) {
        } finally {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * An absent "url" or "name" key gives "", which makes an empty url fail the check in handle.
     */
    private void parseParams(JSONObject params) {
        this.mUrl = params.optString("url");
        this.mName = params.optString("name");
        if(mName == null) {
            this.mName = "";
        }
    }
}
