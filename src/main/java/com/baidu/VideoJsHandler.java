/*
 * Handles video calls coming from page JavaScript through the JsBridgeHandler base. onJsCall sends
 * onPageVideoEvent to dispatchPageVideoEvent, which parses an id and data from JSON and posts a
 * VideoScriptRunnable. It sends doVideoGetUrl to getVideoUrl, which passes the URL to the sailor
 * client. executeJavascript posts a VideoUrlRunnable that loads a javascript: URL calling back
 * into the page. Work on the web view goes through DelayedTaskRunner, and mWebView is read into a
 * local before releaseWebViewReference, so only that local is used afterwards.
 */
package com.baidu;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.webkit.BdWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoJsHandler extends JsBridgeHandler {

    private void dispatchPageVideoEvent(String aParams, String aCallback) {
        BdWebView w = mWebView;
        releaseWebViewReference();
        if (w == null || w.isDestroyed()) {
            Log.e("VideoJs", "video webview is null or destroyed");
            return;
        }

        // Defaults stay when parsing fails partway. Example: {"id":5} with no data throws on
        // getString, leaving vid 5 and data empty.
        int vid = 0;
        String data = "";
        try {
            JSONObject jobj = new JSONObject(aParams);
            vid = jobj.getInt("id");
            data = jobj.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("VideoJs", "js parse error for video:" + aParams);
        }
        // The task is posted only when the view has a client, and VideoScriptRunnable checks this
        // again when it runs.
        if (w.getWebViewClient() != null) {
            DelayedTaskRunner.post(new VideoScriptRunnable(this, w, vid, data, aCallback));
        } else {
            Log.e("VideoJs", "webview getWebViewClient return null");
        }

    }

    public void getVideoUrl(String aParams, String aCallback) {
        // Null or empty params return early. Malformed JSON still goes on, with an empty url.
        if (TextUtils.isEmpty(aParams)) {
            return;
        }

        String url = "";
        try {
            JSONObject jobj = new JSONObject(aParams);
            url = jobj.optString("url", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BdSailor sailor = BdSailor.getInstance();
        sailor.getSailorClient().doVideoGetUrl(url, aCallback);
    }

    @Override
    public void onJsCall(String aMethod, String aParams, String aCallback) {
        BdLog.d("VideoJs", "Method=" + aMethod + ", aParams=" + aParams);
        if ("onPageVideoEvent".equals(aMethod)) {
            dispatchPageVideoEvent(aParams, aCallback);
        } else if ("doVideoGetUrl".equals(aMethod)) {
            getVideoUrl(aParams, aCallback);
        }
    }

    public void executeJavascript(String aParams, String aCallback) {
        // Example: callback cb and params {"a":1} give javascript:cb({"a":1}). Params are inserted
        // unescaped, so they must already be valid script.
        String jsCall = String.format("javascript:%s(%s)", aCallback, aParams);
        BdWebView w = mWebView;
        releaseWebViewReference();
        DelayedTaskRunner.post(new VideoUrlRunnable(this, w, jsCall));
    }
}
