/*
 * Builds the weather entry shown as a smart reply and performs its search when the entry is used.
 * parseEntrances turns the JSON for intent "show_entrance" into one candidate, with a fixed label,
 * an icon and a query made from the region plus a fixed suffix. recycle(), which the strip calls
 * when a tapped reply is reported, sends that query either to the browser or to the in-app search
 * service.
 */
package com.baidu;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input_heisha.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherSmartReply extends SmartReplyItem {

    private String query;
    public WeatherSmartReply(String query){
        this.query = query;
    }

    /**
     * Any other intent yields an empty list. A missing or non-object "object" field throws
     * JSONException out of getJSONObject.
     */
    public static List<ReplyCandidate> parseEntrances(JSONObject jsonObject) throws JSONException {
        List<ReplyCandidate> entrances = new ArrayList<ReplyCandidate>();
        String intent = jsonObject.optString("intent");
        switch (intent) {
            case "show_entrance":{
                jsonObject = jsonObject.getJSONObject("object");

                StringBuilder queryBuilder = new StringBuilder();
                if (jsonObject != null) {
                    String region = jsonObject.optString("region");
                    // With no region, the query is just the fixed suffix.
                    queryBuilder.append(TextUtils.isEmpty(region) ? "" : region);
                }
                queryBuilder.append("天气");
                WeatherSmartReply item = new WeatherSmartReply(queryBuilder.toString());
                item.mContent = InputCoreManager.imeService.getString(R.string.smart_reply_weather);

                item.mBitmap = BitmapFactory.decodeResource(InputCoreManager.imeService.getResources(), R.drawable.smart_reply_weather);
                item.intent = "show_entrance";
                item.category = "weather";
                entrances.add(item);
                break;
            }
        }
        return entrances;
    }

    @Override
    public void recycle() {
        // An empty query does nothing.
        if(!TextUtils.isEmpty(query)){
            // Falls back to a browser search only when neither the search candidate nor the search
            // service is available; otherwise it uses the search service with type 1 and no hint.
            if(!InputCoreManager.imeService.isSearchCandAvailable() && !InputCoreManager.imeService.isSearchServiceOn()){
                BrowseParam.Builder builder = new BrowseParam.Builder(0)
                        .setQuery(query)
                        .setSource(InputCoreManager.cachedNameJ);
                ActivityLauncher.openBrowseSearch(InputCoreManager.imeService, builder.build());
            }else{
                InputCoreManager.imeService.goToSearchService(new SearchServiceParams.Builder()
                        .setContent(query)
                        .setType(1)
                        .setShowHint(false).build());
            }
        }
    }

    @Override
    public String getType() {
        // Gives "weather_show_entrance" for parsed entries; this string appears in the strip's
        // stat and log lines.
        return "weather_" + intent;
    }
}
