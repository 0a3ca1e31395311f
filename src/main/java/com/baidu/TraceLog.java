package com.baidu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Diagnostic trace of the service (timings and unusual events by id), appended to "trace_log" in
 * the private files folder when the service saves its state.
 */
public final class TraceLog {
    private static final List<String> entries = new ArrayList<>();

    private TraceLog() {
    }

    public static synchronized void addLog(int id, String message) {
        entries.add(System.currentTimeMillis() + " " + id + " " + message);
    }

    public static synchronized void recordTime(int id, long startTime) {
        entries.add(System.currentTimeMillis() + " " + id + " " + (System.currentTimeMillis() - startTime) + "ms");
    }

    public static synchronized void save() {
        if (entries.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String e : entries) {
            sb.append(e).append('\n');
        }
        File file = new File(PathManager.getInstance().getPrivateFilesPath("trace_log"));
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(sb.toString().getBytes("UTF-8"));
            entries.clear();
        } catch (IOException e) {
            // Kept for the next save.
        }
    }
}
