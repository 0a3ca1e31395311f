package com.baidu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Usage counters: each call counts one use of a numbered feature. Ad reports are kept as records.
 * {@link #readBytes()} gives the counters and records for the statistics upload.
 */
public final class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    private final Map<Integer, Integer> counts = new TreeMap<>();
    private final List<String> reports = new ArrayList<>();

    private StatisticsManager() {
    }

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public static StatisticsManager get() {
        return INSTANCE;
    }

    /** Counts one use of the feature. */
    public synchronized void addCount(int id) {
        Integer n = counts.get(id);
        counts.put(id, n == null ? 1 : n + 1);
    }

    public void count(int id) { addCount(id); }
    public void increment(int id) { addCount(id); }
    public void logClick(int id) { addCount(id); }
    public void logEvent(int id) { addCount(id); }
    public void onEvent(int id) { addCount(id); }
    public void record(int id) { addCount(id); }
    public void recordClick(int id) { addCount(id); }
    public void recordCount(int id) { addCount(id); }
    public void recordEvent(int id) { addCount(id); }
    public void report(int id) { addCount(id); }
    public void sendStat(int id) { addCount(id); }

    /** Keeps an ad report: type, ad id, action, source and an optional extra. */
    public synchronized void report(int type, Object adId, int action, Object source, Object extra) {
        reports.add(type + "|" + adId + "|" + action + "|" + source + (extra == null ? "" : "|" + extra));
    }

    public synchronized int getCount(int id) {
        Integer n = counts.get(id);
        return n == null ? 0 : n;
    }

    /**
     * The counters as (id: 2 bytes, count: 4 bytes) pairs after a 2-byte pair count, then the
     * reports as a 2-byte count and UTF strings. Null when nothing was recorded.
     */
    public synchronized byte[] readBytes() {
        if (counts.isEmpty() && reports.isEmpty()) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeShort(counts.size());
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                out.writeShort(e.getKey());
                out.writeInt(e.getValue());
            }
            out.writeShort(reports.size());
            for (String r : reports) {
                out.writeUTF(r);
            }
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void clear() {
        counts.clear();
        reports.clear();
    }
}
