/*
 * Reads url, md5 and size from the bridge JSON and passes them to the Reporter.
 */
package com.baidu;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHandler implements BridgeHandler {
    Reporter downloader;

    public DownloadHandler(Reporter reporter) {
        downloader = reporter;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        // Here and on success the callback is never called; only a parse failure calls back, with
        // null.
        if (downloader == null || TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject dataJson = new JSONObject(data);
            String url = dataJson.getString("url");
            String md5 = dataJson.getString("md5");
            // size comes as text, so "1024" becomes 1024; non-numeric text lands in the catch.
            int size = Integer.valueOf(dataJson.getString("size"));
            downloader.report(url, md5, size);
        } catch (JSONException | NumberFormatException e) {
            callback.onResult(null);
        }
    }

}
