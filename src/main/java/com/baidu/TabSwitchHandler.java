/*
 * Opens the main tab chosen by the request's "tab" string, which TabPositionResolver turns into a
 * Position. Its width is the first int passed to openMainTab and must be 0 to 4; its height is the
 * second. An out-of-range width aborts, any exception is swallowed, and the callback receives
 * null.
 */
package com.baidu;

import android.content.Context;

import org.json.JSONObject;

public class TabSwitchHandler implements BridgeHandler {
    private Position tabParam;

    private Context mContext;

    public TabSwitchHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        try {
            JSONObject params = new JSONObject(data);
            parseParams(params);
            // Example: a width of 5 or -1 throws here and nothing opens. A null Position causes a
            // NullPointerException, which the same catch absorbs.
            if(tabParam.width < 0 || tabParam.width > 4) {
                throw new IllegalArgumentException("param Tab is illegal");
            }
            ActivityLauncher.openMainTab(mContext, tabParam.width, tabParam.height, null);
        } catch (Exception e) {
        } finally {
            if(callback != null) {
                callback.onResult(null);
            }
        }
    }

    private void parseParams(JSONObject params){
       // An absent "tab" key is passed to the resolver as "".
       this.tabParam = TabPositionResolver.parseTabPosition(params.optString("tab"));
    }
}
