package com.baidu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Event log: each call records a numbered event with its value (text or number), in order.
 * {@link #readBytes()} gives the pending events for the statistics upload. The one instance is the
 * {@link LogCollector}.
 */
public class StatManager {

    /** One recorded event. */
    public static final class Entry {
        public final int id;
        public final String value;
        public final long time;

        Entry(int id, String value, long time) {
            this.id = id;
            this.value = value;
            this.time = time;
        }
    }

    protected final List<Entry> entries = new ArrayList<>();

    protected StatManager() {
    }

    public static StatManager getInstance() {
        return LogCollector.getInstance();
    }

    /** Records the event with its value. */
    public synchronized void record(int id, Object value) {
        entries.add(new Entry(id, value == null ? "" : String.valueOf(value), System.currentTimeMillis()));
    }

    public void addCount(int id, Object value) { record(id, value); }
    public void addEvent(int id, Object value) { record(id, value); }
    public void addInt(int id, Object value) { record(id, value); }
    public void addString(int id, Object value) { record(id, value); }
    public void log(int id, Object value) { record(id, value); }
    public void logEvent(int id, Object value) { record(id, value); }
    public void logValue(int id, Object value) { record(id, value); }
    public void recordEvent(int id, Object value) { record(id, value); }
    public void recordInt(int id, Object value) { record(id, value); }
    public void recordStat(int id, Object value) { record(id, value); }
    public void recordString(int id, Object value) { record(id, value); }
    public void recordValue(int id, Object value) { record(id, value); }
    public void report(int id, Object value) { record(id, value); }
    public void reportEvent(int id, Object value) { record(id, value); }
    public void reportInt(int id, Object value) { record(id, value); }
    public void reportString(int id, Object value) { record(id, value); }
    public void reportWithValue(int id, Object value) { record(id, value); }

    public synchronized int size() {
        return entries.size();
    }

    /**
     * The events as a 2-byte count, then per event its id (4 bytes), time (8 bytes) and value
     * (UTF). Null when nothing was recorded.
     */
    public synchronized byte[] readBytes() {
        if (entries.isEmpty()) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeShort(entries.size());
            for (Entry e : entries) {
                out.writeInt(e.id);
                out.writeLong(e.time);
                out.writeUTF(e.value);
            }
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
