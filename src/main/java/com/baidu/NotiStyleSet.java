package com.baidu;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 封装通知样式解析与处理。
 */
public class NotiStyleSet {

    private NotiStyleDefs.CandStyle candStyle;
    private NotiStyleDefs.StatusBarStyle statusBarStyle;

    /**
     * Get the style of candidate.
     * 
     * @return candidate style.
     */
    public final NotiStyleDefs.CandStyle getCandStyle() {
        return candStyle;
    }

    /**
     * Get the style of status bar item.
     * 
     * @return status bar style.
     */
    public final NotiStyleDefs.StatusBarStyle getStatusBarStyle() {
        return statusBarStyle;
    }

    /**
     * Only styles that are set are written, so the result is an empty object when neither was
     * parsed.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        if (candStyle != null) {
            json.put("cand", candStyle.toJson());
        }
        if (statusBarStyle != null) {
            json.put("status_bar", statusBarStyle.toJson());
        }
        return json;
    }

    /**
     * <p>
     * Parses the style objects keyed by "cand" and "status_bar".
     * 
     * @param object
     *            a JSON type's object.
     * @param owner
     *            the owning notification.
     */
    public void parseFromJson(JSONObject object, NotiItem owner) {
        // Empty keys, unknown keys and values that are not JSON objects are skipped. A style
        // already set is replaced only when its key is present; otherwise it keeps its earlier
        // value.
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            JSONObject styleObj = object.optJSONObject(key);
            if (styleObj == null) {
                continue;
            }

            // pass to the actual worker
            if ("cand".equals(key)) {
                // A fresh style object is parsed each time, so values are never merged with an
                // earlier parse.
                candStyle = new NotiStyleDefs.CandStyle();
                candStyle.parseFromJson(styleObj, owner);
            } else if ("status_bar".equals(key)) {
                statusBarStyle = new NotiStyleDefs.StatusBarStyle();
                statusBarStyle.parseFromJson(styleObj, owner);
            }
        }
    }

    /**
     * <p>
     * Parses the style objects keyed by "cand" and "status_bar",
     * using the styles' alternative parsing.
     * 
     * @param object
     *            a JSON type's object.
     * @param owner
     *            the owning notification.
     */
    public void parseFromJsonAlt(JSONObject object, NotiItem owner) {
        // Same key handling as parseFromJson, but each style uses its alternative parsing.
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (TextUtils.isEmpty(key)) {
                continue;
            }

            JSONObject styleObj = object.optJSONObject(key);
            if (styleObj == null) {
                continue;
            }

            // pass to the actual worker
            if (key.equals("cand")) {
                // candidate
                candStyle = new NotiStyleDefs.CandStyle();
                candStyle.parseFromJsonAlt(styleObj, owner);
            } else if (key.equals("status_bar")) {
                // status bar
                statusBarStyle = new NotiStyleDefs.StatusBarStyle();
                statusBarStyle.parseFromJsonAlt(styleObj, owner);
            }
        }
    }

}
