package com.baidu;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Trace log of numbered events and errors: each entry goes to the system log and the latest ones
 * are kept for error reports.
 */
public final class EventTraceLog {

    private static final String TAG = "ime-trace";
    private static final int KEEP = 200;
    private static final Deque<String> recent = new ArrayDeque<>();

    private EventTraceLog() {
    }

    public static void log(int code, String msg) {
        String line = code + ": " + msg;
        Log.i(TAG, line);
        synchronized (recent) {
            if (recent.size() >= KEEP) {
                recent.removeFirst();
            }
            recent.addLast(System.currentTimeMillis() + " " + line);
        }
    }

    public static void addLog(int code, String msg) {
        log(code, msg);
    }

    public static void logError(int code, String msg) {
        Log.e(TAG, code + ": " + msg);
        log(code, msg);
    }

    public static void report(int code, String msg) {
        logError(code, msg);
    }

    public static void log(String msg) {
        log(0, msg);
    }

    /** Logs the outcome of a skin apply. */
    public static void log(ThemeInstaller.ApplyResult result) {
        if (result != null) {
            log(0, "apply skin: " + (result.errorMessage == null ? "ok" : result.errorMessage));
        }
    }

    public static List<String> getRecent() {
        synchronized (recent) {
            return new ArrayList<>(recent);
        }
    }
}
