/*
 * Uploads a byte payload by HTTP POST to a fixed statistics endpoint from a background task.
 * Callers start the task through executeTask with the parameters (Integer 1, byte[] payload,
 * String type). doInBackground unpacks them, and sendDataToServer appends the type to the URL's
 * query, writes the bytes as the request body and logs the response code. postData instead hands
 * the same payload to an UploadRunnable on the calling thread. Every failure is caught and logged
 * or printed, so none reaches the caller.
 */
package com.baidu;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.browser.core.async.AsyncTask;
import com.baidu.browser.core.util.BdLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MonitorDataUploader extends AsyncTask<Object, Integer, String> {
    private String getUploadUrl() {
        return "https://kernel-stats.example/kw?r_en=true&type=";
    }

    private void sendDataToServer(byte[] data, String uploadType) {
        BdLog.d("BdSailorMonitorEngine", "sendStatisticsDataToServer records= " + data);
        String uploadUrl = getUploadUrl();
        if (!TextUtils.isEmpty(uploadUrl)) {
            // The base URL ends in "type=", so a type of "abc" gives "...&type=abc".
            uploadUrl = uploadUrl + uploadType;
            BdLog.d("BdSailorMonitorEngine", "sendDataToServer uploadUrl= " + uploadUrl);
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(uploadUrl).openConnection();
                con.setUseCaches(false);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Cache-Control", "no-cache");
                // The inner finally closes the stream even when the write throws.
                OutputStream out = con.getOutputStream();
                try {
                    out.write(data);
                    out.flush();
                } finally {
                    out.close();
                }
                // Reading the response code waits for the server's reply. The outer finally then
                // disconnects whether or not an exception occurred.
                BdLog.d("BdSailorMonitorEngine", "upload response : " + con.getResponseCode());
            } catch (Exception ex) {
                BdLog.d("BdSailorMonitorEngine", "upload error " + ex);
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }
    }

    public void postData(byte[] records, String uploadType) {
        // The runnable runs later on the calling thread's Looper, so the caller must be on a
        // thread that has one.
        new Handler(Looper.myLooper()).post(new UploadRunnable(this, records, uploadType));
    }

    @SuppressLint("NewApi")
    public void executeTask(Object... params) {
        // Any exception thrown while starting the task is printed and swallowed, so the caller
        // gets no sign of failure.
        try {
            // Serial execution on old platforms, thread pool on newer ones
            if (Build.VERSION.SDK_INT <= 10) {
                execute(params);
            } else {
                executeOnExecutor(THREAD_POOL_EXECUTOR, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String doInBackground(Object... params) {
        try {
            // Only type 1 uploads. Any other type, or a parameter of the wrong type or count,
            // returns null without sending.
            int type = ((Integer) params[0]).intValue();
            if (type == 1) {
                byte[] records = (byte[]) params[1];
                String uploadType = (String) params[2];
                BdLog.d("BdSailorMonitorEngine", "doInBackground upload content : " + records);
                sendDataToServer(records, uploadType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
