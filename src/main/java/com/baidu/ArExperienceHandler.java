/*
 * Handles a bridge request by parsing the data as JSON, reading its "resourceID" and starting the
 * AR experience activity with that value as the "experience_id" extra. It then replies with a JSON
 * object whose "result" is 0 on success, or -1 when the data is not valid JSON.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;

import com.baidu.input.ImeARExperienceActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ArExperienceHandler implements BridgeHandler {

    private Context mContext;

    /**
     * Overwritten on every request by readResourceId before the intent is built; it holds -1 when
     * "resourceID" is missing or cannot be read as an int.
     */
    private int experienceId;

    public ArExperienceHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        JSONObject callbackJson = new JSONObject();
        try {
            JSONObject resourceJson = new JSONObject(data);
            readResourceId(resourceJson);

            Intent intent = new Intent(mContext, ImeARExperienceActivity.class);
            intent.putExtra("experience_id", experienceId);
            mContext.startActivity(intent);

            callbackJson.put("result", 0);
        } catch (JSONException e) {
            try {
                callbackJson.put("result", -1);
            } catch (JSONException e2) {
                // Do nothing.
            }
        } finally {
            // The reply is sent from finally, so success and JSON failure both answer the caller;
            // a null callback only skips the reply.
            if (null != callback) {
                callback.onResult(callbackJson.toString());
            }
        }

    }

    private void readResourceId(JSONObject resourceJson) {
        experienceId = resourceJson.optInt("resourceID", -1);
    }

}
