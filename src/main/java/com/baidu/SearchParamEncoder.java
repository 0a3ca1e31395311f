/*
 * Packs a search query, the device CUID and, when permitted, a Wi-Fi and cell location string into
 * one JSON object and returns it Base64-encoded as UTF-8. A null or empty query returns an empty
 * string and no JSON is built. The CUID and the location fall back to an empty string or an absent
 * key when they cannot be read, so the encoded result always exists for a non-empty query.
 */
package com.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.util.Base64Encoder;
import com.baidu.util.ImeCommonParam;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchParamEncoder {

    public static String encodeQuery(final String query, Context context) {
        if (!TextUtils.isEmpty(query)) {
            String cuid = getCuid(context);
            String paramJson = null;
            try {
                JSONObject json = new JSONObject();
                json.put("cuid", cuid);
                json.put("query", query);
                putLocation(json, context);
                paramJson = json.toString();
            } catch (JSONException e) {
                // Never occur
            }

            if (paramJson != null) {
                return Base64Encoder.B64Encode(paramJson, "UTF-8");
            }
        }

        return "";
    }

    /**
     * The CUID is URL-encoded before it goes into the JSON; a null or throwing lookup gives "".
     */
    private static String getCuid(Context context) {
        String cuid = null;
        try {
            cuid = ImeCommonParam.getCUID(context);
        } catch (Exception ex) {
        }

        return cuid != null ? ImeEnv.urlEncode(cuid) : "";
    }

    /**
     * Without coarse-location permission the apinfo key is left out entirely. A null location
     * string sets it to "", and any exception also leaves it out.
     */
    private static void putLocation(JSONObject jsonObject, Context context) {
        // 未授权不获取地址
        if (!PermissionUtil.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION")) {
            return;
        }

        try {
            WifiCellLocator wifiCellLocator = new WifiCellLocator(context);
            String locationJsonStr = wifiCellLocator.getLocString();
            String value =
                    (locationJsonStr != null) ? Base64Encoder.B64Encode(locationJsonStr, "UTF-8") : "";
            jsonObject.put("apinfo", value);
        } catch (Exception ex) {
        }
    }
}
