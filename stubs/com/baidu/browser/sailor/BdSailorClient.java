// Stand-in for the browser SDK (not available): what the app tells the browser: its version,
// server addresses by key, error page details and video addresses. With no server for these
// here, addresses and video lookups give nothing.
package com.baidu.browser.sailor;

import android.content.Context;
import android.content.pm.PackageManager;

public class BdSailorClient {

    /** Told how a page-started download goes. */
    public interface IDownloadTaskListener {
        void onDownloadStart(String url);

        void onDownloadProgress(String url, long current, long total);

        void onDownloadSuccess(String url, String path);

        void onDownloadFail(String url, String error);
    }

    private final Context context;

    public BdSailorClient(Context context) {
        this.context = context;
    }

    /** The server address kept under that key; none is configured here. */
    public String getUrl(String key) {
        return null;
    }

    public String getApplicationVersion() {
        if (context == null) {
            return "";
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Details of a load error, for the statistics log. */
    public String getErrorPageInfo(Context context, int errorCode, String description, String failingUrl, Object extra) {
        return errorCode + "|" + description + "|" + failingUrl;
    }

    /** Asks for a video's play address; there is no video server here, so the callback is not answered. */
    public void doVideoGetUrl(String url, String callback) {
    }
}
