/*
 * Copies the JSON field text to the clipboard and reports the outcome to the bridge callback as a
 * status string.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyTextHandler implements BridgeHandler {

    private Context mContext;
    
    public CopyTextHandler(Context context) {
        mContext = context;
    }
    
    @Override
    public void handle(String data, BridgeCallback callback) {
        try {
            JSONObject dataJson = new JSONObject(data);
            String textString = dataJson.optString("text");
            // optString gives an empty string for a missing key, so that case reports "0" like
            // invalid JSON; "200" means copied.
            if(!TextUtils.isEmpty(textString)){
                ClipboardUtils.copyToClipboard(mContext, textString);
                callback.onResult("200");
            } else {
                callback.onResult("0");
            }
        } catch (JSONException e) {
            callback.onResult("0");
        }
    }

}
