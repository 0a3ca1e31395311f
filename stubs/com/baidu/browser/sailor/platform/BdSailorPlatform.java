// Stand-in for the browser SDK (not available): the browser platform: the event center, the
// feature center (features registered by name), the default error page, file choosers for pages,
// and a log of platform statistics (kept in memory, newest last).
package com.baidu.browser.sailor.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.browser.sailor.platform.eventcenter.BdSailorEventCenter;
import com.baidu.browser.sailor.platform.featurecenter.BaseFeature;
import com.baidu.webkit.sdk.ValueCallback;
import com.baidu.webkit.sdk.WebChromeClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BdSailorPlatform {
    public static final String TAG = "BdSailorPlatform";
    /** Request code of the file chooser a page opens; the result goes to onFileChooserResult. */
    public static final int FILE_CHOOSER_REQUEST = 0x5A11;

    /** The features, by name. */
    public static final class FeatureCenter {
        private final Map<String, BaseFeature> features = new LinkedHashMap<>();

        public synchronized void addFeature(BaseFeature feature) {
            features.put(feature.getName(), feature);
        }

        public synchronized void removeFeature(String name) {
            features.remove(name);
        }

        public synchronized BaseFeature getFeatureByName(String name) {
            return name == null ? null : features.get(name.trim());
        }

        public synchronized Collection<BaseFeature> getAllFeatures() {
            return new ArrayList<>(features.values());
        }
    }

    /** Platform statistics: event code and data, kept in memory. */
    public static final class Statistics {
        private final List<String[]> records = new ArrayList<>();

        public synchronized void record(String code, String data) {
            records.add(new String[]{code, data});
            if (records.size() > 200) {
                records.remove(0);
            }
        }

        public synchronized List<String[]> getRecords() {
            return new ArrayList<>(records);
        }
    }

    private static final BdSailorPlatform instance = new BdSailorPlatform();
    private static final BdSailorEventCenter eventCenter = new BdSailorEventCenter();
    private static final FeatureCenter featureCenter = new FeatureCenter();
    private static final Statistics statistics = new Statistics();
    private static ValueCallback<Uri[]> pendingFiles;
    private static ValueCallback<Uri> pendingFile;

    public Context mContext;
    public boolean mWebkitTimerPaused;

    public static BdSailorPlatform getInstance() {
        return instance;
    }

    public static BdSailorEventCenter getEventCenter() {
        return eventCenter;
    }

    public static FeatureCenter getFeatureCenter() {
        return featureCenter;
    }

    public static Statistics getStatic() {
        return statistics;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        eventCenter.init(mContext);
    }

    public BaseFeature findSailorFeature(String name) {
        return featureCenter.getFeatureByName(name);
    }

    public boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            if (TextUtils.equals(p.processName, context.getPackageName())) {
                return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** A plain page telling that the page could not be loaded. */
    public static String getDefaultErrorPageHtml(Context context) {
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"text-align:center;font-family:sans-serif;padding-top:40%\">"
                + "<p>The page could not be loaded.</p><p>Check the network and try again.</p></body></html>";
    }

    public static boolean onShowFileChooser(Activity activity, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        Intent intent = params != null ? params.createIntent() : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
        try {
            pendingFiles = callback;
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
            return true;
        } catch (Exception e) {
            pendingFiles = null;
            return false;
        }
    }

    public static void openFileChooser(Activity activity, ValueCallback<Uri> callback) {
        openFileChooser(activity, callback, "*/*");
    }

    public static void openFileChooser(Activity activity, ValueCallback<Uri> callback, String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        try {
            pendingFile = callback;
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
        } catch (Exception e) {
            pendingFile = null;
            callback.onReceiveValue(null);
        }
    }

    public static void openFileChooser(Activity activity, ValueCallback<Uri> callback, String acceptType, String capture) {
        openFileChooser(activity, callback, acceptType);
    }

    /** Hands the chosen file (or none) to the page that asked; the activity calls this from onActivityResult. */
    public static void onFileChooserResult(int resultCode, Intent data) {
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (pendingFiles != null) {
            pendingFiles.onReceiveValue(uri == null ? null : new Uri[]{uri});
            pendingFiles = null;
        }
        if (pendingFile != null) {
            pendingFile.onReceiveValue(uri);
            pendingFile = null;
        }
    }
}
