package com.baidu;

/**
 * A snapshot of a log's data taken at a time, handed to the writer.
 */
public class LogRecord {

    private final long time;
    private final Object data;

    public LogRecord(long time, Object data) {
        this.time = time;
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public Object getData() {
        return data;
    }
}
