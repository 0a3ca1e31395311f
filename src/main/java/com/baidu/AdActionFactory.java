package com.baidu;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an ad's click actions by their click type: 1 downloads an app, 2 opens an app's detail
 * page. The primary action is the ad's "click_ad" object, further buttons "click_ad2", "click_ad3".
 */
public class AdActionFactory {
    /** Extra holding an action's JSON (AdAction.toJson()) in an intent. */
    public static final String EXTRA_ACTION = "ad_action";

    public static AdAction createAction(AdInfo info, int index, JSONObject adJson) {
        JSONObject json = adJson.optJSONObject(index == 0 ? "click_ad" : "click_ad" + (index + 1));
        if (json == null) {
            return null;
        }
        switch (json.optInt("click_type", -1)) {
            case 1:
                return new AdDownloadAction(info, json);
            case 2:
                return new AdAppAction(info, json);
            default:
                return null;
        }
    }

    public static AdAction fromIntent(Intent intent) {
        String text = intent == null ? null : intent.getStringExtra(EXTRA_ACTION);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            switch (json.optInt("click_type", -1)) {
                case 1:
                    return new AdDownloadAction(json);
                case 2:
                    return new AdAppAction(json);
                default:
                    return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }
}
