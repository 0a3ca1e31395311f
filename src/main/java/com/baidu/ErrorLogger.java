package com.baidu;

import android.content.Context;
import android.os.Build;
import android.util.SparseIntArray;

import com.baidu.input.theme.ThemeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Error codes met while running. Each error goes to the trace log (EventTraceLog) and is counted by
 * code. An instance collects the counts and the latest trace lines into a report, whose bytes an
 * uploader sends; after a successful upload the counts are cleared.
 */
public class ErrorLogger {
    private static final SparseIntArray counters = new SparseIntArray();
    private static final SparseIntArray stats = new SparseIntArray();

    private JSONObject report;

    public static void log(int code, String msg) {
        EventTraceLog.log(code, msg);
        count(code);
    }

    public static void addLog(int code, String msg) {
        log(code, msg);
    }

    public static void logError(int code, String msg) {
        EventTraceLog.logError(code, msg);
        count(code);
    }

    public static void report(int code, String msg) {
        logError(code, msg);
    }

    /** A failed skin apply: the code with the skin's name. */
    public static void log(int code, ThemeInfo theme, String msg) {
        if (code == 0) {
            return;
        }
        String name = theme == null ? null : theme.name;
        logError(code, (name == null ? "" : name + ": ") + (msg == null ? "" : msg));
        synchronized (stats) {
            stats.put(code, stats.get(code) + 1);
        }
    }

    private static void count(int code) {
        synchronized (counters) {
            counters.put(code, counters.get(code) + 1);
        }
    }

    public static void clearStats() {
        synchronized (stats) {
            stats.clear();
        }
    }

    public static void clearCounters() {
        synchronized (counters) {
            counters.clear();
        }
    }

    /** Collects the device, the error counts, the skin-apply failures and the latest trace lines. */
    public void collect(Context context) {
        report = base(context);
        try {
            report.put("counters", toJson(counters));
            report.put("stats", toJson(stats));
            JSONArray lines = new JSONArray();
            List<String> recent = EventTraceLog.getRecent();
            for (String line : recent) {
                lines.put(line);
            }
            report.put("trace", lines);
        } catch (JSONException e) {
            // the report stays without these parts
        }
    }

    /** Collects what a reset report holds: the device and the latest trace lines. */
    public void collectForReset(Context context) {
        report = base(context);
        try {
            JSONArray lines = new JSONArray();
            for (String line : EventTraceLog.getRecent()) {
                lines.put(line);
            }
            report.put("trace", lines);
        } catch (JSONException e) {
            // the report stays without the trace
        }
    }

    /** The collected report as UTF-8 JSON, or null before collecting. */
    public byte[] toBytes() {
        return report == null ? null : report.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject base(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("time", System.currentTimeMillis());
            json.put("model", Build.MODEL);
            json.put("sdk", Build.VERSION.SDK_INT);
            if (context != null) {
                json.put("package", context.getPackageName());
            }
        } catch (JSONException e) {
            // fields stay out
        }
        return json;
    }

    private static JSONObject toJson(SparseIntArray array) throws JSONException {
        JSONObject json = new JSONObject();
        synchronized (array) {
            for (int i = 0; i < array.size(); i++) {
                json.put(String.valueOf(array.keyAt(i)), array.valueAt(i));
            }
        }
        return json;
    }
}
