/*
 * Turns a JSON string holding a "list" array into BearheadItem objects, one per entry, and picks
 * for each entry the logo URL sized for the current screen. It returns null rather than an empty
 * list when the text does not parse or the array is missing or empty. A single entry that fails is
 * skipped.
 */
package com.baidu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BearheadListParser implements ObjectParser {
    public BearheadListParser() {
    }

    @Override
    public Object parseObject(Object object) {
        return parse((String) object);
    }

    public List<BearheadItem> parse(String json) {
        JSONObject jsonObject = null;
        try {
            // Malformed text is swallowed here and leads to the null return below.
            jsonObject = new JSONObject(json);
        } catch (JSONException ignored) {
        }

        if (jsonObject == null) {
            return null;
        }

        JSONArray list = jsonObject.optJSONArray("list");
        if (list == null || list.length() == 0) {
            return null;
        }

        List<BearheadItem> infoList = new ArrayList<BearheadItem>();
        for (int i = 0; i < list.length(); i++) {
            try {
                JSONObject data = list.getJSONObject(i);
                BearheadItem logoItem = new BearheadItem();
                String logoUrl;
                // Missing times read as 0, which BearheadItem.isValid treats as no bound on that
                // side.
                logoItem.setStartTime(data.optLong("begin_time"));
                logoItem.setEndTime(data.optLong("end_time"));
                logoItem.setId(data.optInt("id"));
                logoItem.setColorWash(data.optInt("is_color_wash", 0) == 1);
                logoItem.setSkinDefaultOnly(data.optInt("skin_default_only") == 1);
                // Width is used in portrait and height otherwise. The bounds are inclusive, so 720
                // picks img_logo_720 and 1440 picks img_logo_2x. A missing key for the chosen size
                // throws and drops the whole entry.
                int size = (int) (InputCoreManager.isPortrait ? InputCoreManager.screenWidth : InputCoreManager.screenHeight);
                if (size <= 480) {
                    logoUrl = data.getString("img_logo_480");
                } else if (size <= 720) {
                    logoUrl = data.getString("img_logo_720");
                } else if (size <= 1080) {
                    logoUrl = data.getString("img_logo_1080");
                } else if (size <= 2560) {
                    logoUrl = data.getString("img_logo_2x");
                } else {
                    logoUrl = data.getString("img_logo_3x");
                }
                logoItem.setLogoUrl(logoUrl);
                infoList.add(logoItem);
            } catch (JSONException ignored) {
            }
        }
        return infoList;
    }
}
