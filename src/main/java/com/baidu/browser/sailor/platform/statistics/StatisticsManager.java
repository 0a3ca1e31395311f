/*
 * Collects browsing statistics, tags history entries with page kinds and uploads encrypted
 * reports. A singleton created on demand starts a LooperThread whose DataRecordHandler becomes the
 * message target; record, string and real-time upload requests are queued to it as messages 2, 1
 * and 4. Buffered strings are joined behind a common-parameter JSON header with ### separators,
 * Base64-encoded, RC4-encrypted and posted, subject to a sampling percentage read from cloud
 * settings. markPageType writes flags on back-forward history items and getPageType reads them
 * back from the current or previous entry. Static accessor methods read or replace the private
 * fields of a given manager.
 */
package com.baidu.browser.sailor.platform.statistics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.baidu.DelayedTaskRunner;
import com.baidu.android.common.util.CommonParam;
import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorClient;
import com.baidu.browser.sailor.BdSailorWebBackForwardList;
import com.baidu.browser.sailor.BdSailorWebView;
import com.baidu.browser.sailor.webkit.BdWebHistoryItem;
import com.baidu.webkit.sdk.WebKitFactory;
import com.baidu.webkit.sdk.internal.Base64;
import com.baidu.webkit.sdk.internal.RC4;
import com.baidu.webkit.sdk.internal.blink.WebSettingsGlobalBlink;
import com.baidu.PlatformCallbackTask;
import com.baidu.FlushRecordsTask;
import com.baidu.DataRecordHandler;
import com.baidu.MonitorDataUploader;
import com.baidu.StatRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticsManager {
    private static final String TAG = "b";
    /**
     * Created by getInstance under the class lock; flushStatistics reads it directly and does
     * nothing while it is null.
     */
    private static StatisticsManager instance;
    /**
     * Cached JSON header from buildCommonParams; it is built on first upload and reset to null by
     * flushStatistics, so the next upload rebuilds it.
     */
    private String commonParams;
    private String lastUrl;
    /**
     * Back-forward index seen by the previous markPageType call; it starts at -1, so the first
     * call on a list with a valid index never counts as the same page.
     */
    private int lastIndex = -1;
    /**
     * Buffer of report strings; uploadStatisticsData clears it after every upload attempt that
     * passes sampling. Vector makes single operations synchronized.
     */
    private Vector<String> statisticsData = new Vector<String>();
    private long timestamp = 0;
    /**
     * Null until LooperThread.run has prepared its looper and built the handler; senders check it
     * and then drop or delay their request.
     */
    private Handler handler;
    private ArrayList<String> dataList;
    /**
     * Patterns are compiled on first use and kept; a failed compile leaves the field null, so
     * compiling is tried again on the next call.
     */
    private Pattern feedPattern;
    private Pattern landingPattern;

    /**
     * Background thread owning the looper that handles all queued statistics messages; run stays
     * in Looper.loop for the thread's whole life.
     */
    public class LooperThread extends Thread {
        public final StatisticsManager manager = StatisticsManager.this;

        private LooperThread() {
        }

        @Override
        public void run() {
            Looper.prepare();
            BdLog.d(StatisticsManager.getTag(), "HandlerThread prepare");
            // Built after Looper.prepare so this thread has a looper when the handler is created.
            handler = new DataRecordHandler(this);
            Looper.loop();
        }
    }

    /**
     * The handler is set on the new thread, so a caller right after getInstance may still find it
     * null.
     */
    private StatisticsManager() {
        LooperThread ht = new LooperThread();
        ht.start();
    }

    /**
     * Setters here store the value in the given manager and return that same value.
     */
    public static long setTimestamp(StatisticsManager manager, long timestamp) {
        manager.timestamp = timestamp;
        return timestamp;
    }

    public static String setLastUrl(StatisticsManager manager, String url) {
        manager.lastUrl = url;
        return url;
    }

    public static ArrayList<String> getDataList(StatisticsManager manager) {
        return manager.dataList;
    }

    public static ArrayList setDataList(StatisticsManager manager, ArrayList list) {
        manager.dataList = list;
        return list;
    }

    public static void delegateUploadRealTimeData(StatisticsManager manager, String server, String data) {
        manager.uploadRealTimeData(server, data);
    }

    public static long getTimestamp(StatisticsManager manager) {
        return manager.timestamp;
    }

    public static boolean checkCurrentUrl(StatisticsManager manager, String url) {
        return manager.isLastUrl(url);
    }

    private boolean isLastUrl(String url) {
        return TextUtils.equals(lastUrl, url);
    }

    public static String getTag() {
        return TAG;
    }

    public static String getLastUrl(StatisticsManager manager) {
        return manager.lastUrl;
    }

    public static Vector getStatisticsData(StatisticsManager manager) {
        return manager.statisticsData;
    }

    public static void triggerUploadStatistics(StatisticsManager manager) {
        manager.uploadStatisticsData();
    }

    public static synchronized StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }


    /**
     * Uniform draw in 0..99 used for upload sampling.
     */
    private int randomSamplePercent()
    {
        return new Random().nextInt(100);
    }

    public enum PageType {
        NORMAL_PAGE,
        WISE_PAGE,
        LANDING_PAGE,
        FEED_PAGE
    }


    // user data key 9441537 marks a wise page, 9441538 a feed page
    public void markPageType(BdSailorWebView webView, String url, boolean force) {
        // Without a web view or a back-forward list, no flag changes.
        if (webView == null) {
            return;
        }
        final BdSailorWebBackForwardList webBackForwardList = webView.copyBackForwardList();
        if (webBackForwardList == null) {
            return;
        }
        boolean samePage;
        // A call counts as the same page when the current index has not changed since the last
        // call and force is false. Example: two calls at index 3 give samePage true on the second;
        // with force true it is false and the index is still stored.
        if (lastIndex == webBackForwardList.getCurrentIndex() && !force) {
            samePage = true;
        } else {
            samePage = false;
            lastIndex = webBackForwardList.getCurrentIndex();
        }
        if (feedPattern == null) {
            try {
                feedPattern = Pattern.compile(
                        "^(http|https)(://(news|feed).portal.example/web/(rsstopic|rsstopic2)/(gatev3#|gate#)/.*)",
                        Pattern.CASE_INSENSITIVE);
            } catch (Exception e) {
                BdLog.logException(e);
            }
        }

        // A feed URL sets only the feed flag on the current item; the other flag is left as it is.
        if (feedPattern != null &&
                feedPattern.matcher(url).matches() && webBackForwardList != null
                && webBackForwardList.getCurrentItem() != null) {
            webBackForwardList.getCurrentItem().setUserData(9441538, new Boolean(true));
        } else {
            if (landingPattern == null) {
                try {
                    // The landing pattern comes from the client's URL entry 14_1; if the lookup or
                    // the compile throws, the pattern stays null and no wise flag is set or
                    // cleared.
                    landingPattern = Pattern.compile(
                            BdSailor.getInstance().getSailorClient().getUrl("14_1") , Pattern.CASE_INSENSITIVE);
                } catch (Exception e) {
                    BdLog.logException(e);
                }
            }
            if (landingPattern != null) {
                // A matching URL marks the current item as wise. A URL that does not match clears
                // the flag only when the index has not moved; a new entry simply gets no flag.
                if (landingPattern.matcher(url).matches()) {
                    if (webBackForwardList == null || webBackForwardList.getCurrentItem() == null) {
                        return;
                    }
                    webBackForwardList.getCurrentItem().setUserData(9441537, new Boolean(true));
                } else if (samePage) {
                    if (webBackForwardList == null || webBackForwardList.getCurrentItem() == null) {
                        return;
                    }
                    webBackForwardList.getCurrentItem().setUserData(9441537, null);
                }
            }
        }
    }

    /**
     * Hands the record to the looper thread as message 2; null records, and any record sent before
     * the handler exists, are dropped.
     */
    public void sendRecord(StatRecord record) {
        if (record == null) {
            return;
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(2, record);
            handler.sendMessage(msg);
        }
    }

    /**
     * Queued as message 1; dropped if the handler is not built yet.
     */
    public void sendStatisticsString(final String s) {
        if (handler != null) {
            Message msg = handler.obtainMessage(1, s);
            handler.sendMessage(msg);
        }
    }

    private void uploadStatisticsData() {
        if (statisticsData == null || statisticsData.isEmpty()) {
            return;
        }

        // The draw is 0..99 and the threshold defaults to 100, so without a cloud value every call
        // uploads. With value 30, draws 0..30 upload, about 31 percent; a non-numeric value keeps
        // 100.
        int randomResult = randomSamplePercent();
        int randomParam = 100;
        String monitorPercent = WebSettingsGlobalBlink.GetCloudSettingsValue("sailor_monitor_pr");
        if (monitorPercent != null) {
            try {
                randomParam = Integer.valueOf(monitorPercent);
            } catch (NumberFormatException nfe) {
                BdLog.w(TAG, "Get sailor monitor pr failed: " + nfe.getMessage());
            }
        }

        // A rejected draw returns before the try block, so its finally never runs and the buffer
        // is kept for the next attempt.
        if (randomResult > randomParam) {
            return;
        }
        try {
            if (commonParams == null)
                commonParams = buildCommonParams();
            // Payload layout is header### followed by each buffered string and ###; with items a
            // and b and header H it becomes H###a###b###.
            String json = "";
            json += commonParams;
            json += "###";
            Iterator it = statisticsData.iterator();
            while (it.hasNext()) {
                Object object = it.next();
                if (object instanceof String) {
                    String temp = (String)object;
                    temp += "###";
                    json += temp;
                }
            }
            BdLog.d(TAG, "uploadStatisticsData, data: " + json);
            MonitorDataUploader monitorDataUploader = new MonitorDataUploader();
            // getBytes uses the platform default charset; the result of Base64 then RC4 is posted
            // under the sailor_monitor name.
            String cipherText = RC4.kernelEncrypt(Base64.encode(json.getBytes(), false));
            monitorDataUploader.postData(cipherText.getBytes(), "sailor_monitor");
        } catch (Exception e) {
            Log.w(TAG, "uploadStatisticsData Exception", e);
        } finally {
            // Cleared in finally, so buffered data is dropped even when building or posting the
            // upload throws.
            statisticsData.clear();
        }
    }

    /**
     * 异步上报实时数据
     * @param server 上传服务器url
     * @param data 上传数据
     */
    public void uploadRealTimeDataAsync(String server, String data) {
        // Empty server or data is ignored. Before the handler exists, the request is handed to a
        // PlatformCallbackTask run after 100 ms instead of being queued now.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(data)) {
            return;
        }
        if (handler != null) {
            Pair<String, String> o = new Pair<String, String>(server, data);
            Message msg = handler.obtainMessage(4, o);
            handler.sendMessage(msg);
        } else {
            // handler可能没准备好
            DelayedTaskRunner.runDelayed(new PlatformCallbackTask(this, server, data), 100L);
        }
    }

    /**
     * 加密后上报实时数据
     * @param server 上传属主
     * @param data 数据
     */
    private void uploadRealTimeData(String server, String data) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(server)) {
            return;
        }
        try {
            if (commonParams == null)
                commonParams = buildCommonParams();
            // Payload is header###data with no trailing separator. A null header makes this
            // constructor throw; the catch logs it and nothing is sent.
            StringBuilder sb = new StringBuilder(commonParams);
            sb.append("###");
            sb.append(data);
            BdLog.d(TAG, "uploadRealTimeData, server : " + server + " data: " + sb.toString());
            MonitorDataUploader monitorDataUploader = new MonitorDataUploader();
            String cipherText = RC4.kernelEncrypt(Base64.encode(sb.toString().getBytes(), false));
            monitorDataUploader.postData(cipherText.getBytes(), server);
        } catch (Exception e) {
            Log.w(TAG, "uploadRealTimeData Exception", e);
        }
    }

    /**
     * Forcing uploads at once on the calling thread; otherwise an upload is queued only once at
     * least three strings are buffered. Example: two items with force false leave the buffer as it
     * is.
     */
    public void flushData(boolean forceFlush) {
        if (statisticsData == null || statisticsData.isEmpty()) {
            return;
        }
        if (forceFlush) {
            uploadStatisticsData();
            return;
        }
        if (statisticsData.size() >= 3) {
            if (handler != null) {
                handler.post(new FlushRecordsTask(this));
            }
        }
    }

    /**
     * Header JSON; app_version is left out when there is no sailor client, and a JSONException
     * makes the result null.
     */
    private String buildCommonParams() {
        JSONObject job = new JSONObject();
        try {
            job.put("cuid", CommonParam.getCUID(BdSailor.getInstance().getAppContext()));
            job.put("session_id", WebKitFactory.getStatisticsSessionId());
            job.put("app_name", BdSailor.getInstance().getAppContext().getPackageName());
            BdSailorClient client = BdSailor.getInstance().getSailorClient();
            if (client != null) {
                job.put("app_version", client.getApplicationVersion());
            }
            job.put("zeus_version", BdSailor.getInstance().getZeusVersionName());
            return job.toString();
        } catch (JSONException e) {
            BdLog.logException(e);
        }
        return null;
    }

    /**
     * Current item's wise flag wins over its feed flag; if neither is set, a wise flag on the
     * entry just before the current one gives LANDING_PAGE. Example: current index 2 with the wise
     * flag only on item 1 gives LANDING_PAGE. A null view or list gives NORMAL_PAGE.
     */
    public PageType getPageType(BdSailorWebView view) {
        if (view == null) {
            return PageType.NORMAL_PAGE;
        }
        final BdSailorWebBackForwardList webBackForwardList = view.copyBackForwardList();
        if (webBackForwardList != null) {
            BdWebHistoryItem item;
            int pos = webBackForwardList.getCurrentIndex();
            item = null;
            // Bounds check covers an index of -1, and for the previous entry an index of 0.
            if (pos >= 0 && pos <  webBackForwardList.getSize()) {
                item = webBackForwardList.getItemAtIndex(pos);
            }
            if (item != null) {
                Boolean value = (Boolean) item.getUserData(9441537);
                if (value != null && value) {
                    return PageType.WISE_PAGE;
                }
            }
            if (item != null) {
                Boolean value = (Boolean) item.getUserData(9441538);
                if (value != null && value) {
                    return PageType.FEED_PAGE;
                }
            }
            pos = webBackForwardList.getCurrentIndex() - 1;
            item = null;
            if (pos >= 0 && pos <  webBackForwardList.getSize()) {
                item = webBackForwardList.getItemAtIndex(pos);
            }
            if (item != null) {
                Boolean value = (Boolean) item.getUserData(9441537);
                if (value != null && value) {
                    return PageType.LANDING_PAGE;
                }
            }
        }
        return PageType.NORMAL_PAGE;
    }

    /**
     * 在必要的时刻，刷新上报数据
     */
    public static void flushStatistics() {
        // Reads instance directly, so a call before any getInstance never creates the singleton
        // and its thread. commonParams is reset even when nothing was flushed, so the next header
        // is rebuilt with fresh values.
        if (instance != null) {
            Vector statisticsData = instance.statisticsData;

            if (statisticsData != null && statisticsData.isEmpty() == false)
                StatisticsManager.getInstance().flushData(true);
            StatisticsManager.getInstance().commonParams = null;
        }
    }
}
