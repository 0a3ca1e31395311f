/*
 * Opens a URL from a JSON request in an external browser and falls back to the injected Loader
 * when no launch succeeds. handle parses "url" and an optional "browsers" package list, then
 * builds one VIEW intent. It tries the listed packages in order until a launch succeeds; without a
 * list it launches once with no package set, so the system chooses. Only JSON and argument errors
 * are caught, and the callback receives null in every case.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserOpenHandler implements BridgeHandler {
    /**
     * Receives the URL when every external launch attempt reports failure.
     */
    private Loader loader;

    /**
     * Package names tried in order. When it is null or empty, the intent is sent without a target
     * package.
     */
    private String[] browsers;

    private String mUrl;

    public BrowserOpenHandler(Loader loader) {
        this.loader = loader;
    }

    @Override
    public void handle(String data, BridgeCallback callback) {
        boolean success = false;
        try {
            JSONObject params = new JSONObject(data);
            parseParams(params);
            if (TextUtils.isEmpty(mUrl)) {
                throw new IllegalArgumentException("Url must not be empty!");
            }
            Context context = InputCoreManager.getAppContext();
            Intent intent = buildViewIntent(mUrl);
            // Example: with browsers ["a","b"], a launch restricted to "a" is tried first. If
            // startIntentSafely returns false, the same Intent is retried with its package
            // overwritten to "b".
            if (browsers == null || browsers.length <= 0) {
                success = launchInBrowser(intent, null);
            } else {
                for (String browser : browsers) {
                    // Reaching this app's own package ends the loop. Entries after it are never
                    // tried, and the Loader fallback runs unless an earlier entry succeeded.
                    if (context.getPackageName().equals(browser)) {
                        break;
                    }
                    success = launchInBrowser(intent, browser);
                    if (success) {
                        break;
                    }
                }
            }
            // Runs when every attempt returned false, when the list was empty, or when the loop
            // stopped at this app's own package before any success.
            if (!success) {
                this.loader.loadUrl(mUrl);
            }
        } catch (JSONException e) {
        } catch (IllegalArgumentException e) {
        } finally {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * Fills mUrl on every call; an absent key gives "". Each array element is converted with
     * optString.
     */
    private void parseParams(JSONObject params) {
        this.mUrl = params.optString("url");
        JSONArray browserArray = params.optJSONArray("browsers");
        if (browserArray != null && browserArray.length() > 0) {
            browsers = new String[browserArray.length()];
            for (int i = 0; i < browsers.length; i++) {
                browsers[i] = browserArray.optString(i);
            }
        }
    }

    /**
     * Sets the target package only for a non-empty name. The result is whatever startIntentSafely
     * reports, and 30 is passed as its byte argument.
     */
    private boolean launchInBrowser(Intent intent, String browser) {
        if (!TextUtils.isEmpty(browser)) {
            intent.setPackage(browser);
        }
        return ActivityLauncher.startIntentSafely(InputCoreManager.getAppContext(), intent, (byte) 30);
    }

    /**
     * Builds an ACTION_VIEW intent with the BROWSABLE category. Above Honeycomb it adds
     * FLAG_INCLUDE_STOPPED_PACKAGES, and above Gingerbread MR1 it adds CLEAR_TASK. NEW_TASK is
     * always added because the launch uses the application context, not an Activity.
     */
    @SuppressLint("InlinedApi")
    private Intent buildViewIntent(String mUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(mUrl));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Fallback that loads the URL itself when no external browser could be started.
     */
    public interface Loader {
        void loadUrl(String url);
    }
}
