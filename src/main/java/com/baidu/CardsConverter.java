/*
 * Reads the whole response body as one JSON object and turns each entry of its "data" array into a
 * CardBean built from the entry's template id and its "cdata" object.
 */
package com.baidu;

import com.baidu.input.ime.searchservice.bean.CardBean;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the search answer {"data": [{"tplid": "...", "cdata": {...}}, ...]} into cards; entries
 * without a template id are skipped.
 */
public class CardsConverter implements MapFunction<ResponseBody, CardBean[]> {
    @Override
    public CardBean[] apply(ResponseBody body) throws Exception {
        JSONObject root = new JSONObject(body.string());
        JSONArray data = root.optJSONArray("data");
        List<CardBean> cards = new ArrayList<>();
        // A missing "data" array yields an empty result rather than an error.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            // Entries that are not objects are skipped too, and optString gives "" for a missing
            // tplid.
            if (item == null || item.optString("tplid").isEmpty()) {
                continue;
            }
            // An entry without "cdata" gives the card a null JSON object.
            cards.add(new CardBean(item.optString("tplid"), item.optJSONObject("cdata")));
        }
        return cards.toArray(new CardBean[0]);
    }
}
