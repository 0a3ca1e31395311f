/*
 * Starts ImeAROperatingHomeActivity in a new, cleared task, passing a resource id, url and
 * activity id taken from the JSON request. The callback then receives {"result":0}, or
 * {"result":-1} when the JSON fails to parse. Only JSONException is caught. A runtime exception
 * from the launch leaves result empty, so the callback gets "{}" and the exception propagates.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;

import com.baidu.input.ImeAROperatingHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatingHomeHandler implements BridgeHandler {
    private Context mContext;

    private int resourceId;
    private String mUrl;
    private String activityId;

    public OperatingHomeHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        JSONObject result = new JSONObject();
        try {
            JSONObject params = new JSONObject(data);
            parseParams(params);
            launchActivity();
            result.put("result", 0);
        } catch (JSONException e) {
            try {
                result.put("result", -1);
            } catch (JSONException ignore) {}
        } finally {
            if(callback != null) {
                callback.onResult(result.toString());
            }
        }
    }

    private void parseParams(JSONObject params) {
        // resourceID defaults to -1 when absent, while url and activityID default to "".
        this.resourceId = params.optInt("resourceID", -1);
        this.mUrl = params.optString("url");
        this.activityId = params.optString("activityID");
    }

    private void launchActivity() {
        Intent intent = new Intent();
        intent.setClass(mContext, ImeAROperatingHomeActivity.class);
        // "key" 1 is a fixed extra. "material_id" carries the resource id, -1 when it was absent.
        intent.putExtra("key", 1);
        intent.putExtra("material_id", resourceId);
        intent.putExtra("url", mUrl);
        intent.putExtra("activity_id", activityId);
        // NEW_TASK lets startActivity work from a non-Activity context. CLEAR_TASK makes the
        // activity start in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }
}
