package com.baidu;

/**
 * The event log ({@link StatManager}) with collected data blocks and flushing to a file in the
 * private files folder, from which the statistics upload reads.
 */
public final class LogCollector extends StatManager {

    private static final LogCollector INSTANCE = new LogCollector();
    private static final String FILE_NAME = "stat_events";

    private LogCollector() {
    }

    public static LogCollector getInstance() {
        return INSTANCE;
    }

    public void addValue(int id, Object value) {
        record(id, value);
    }

    /** Keeps a block of exported data (for example touch statistics) under its kind. */
    public void collect(int kind, String data) {
        record(kind, data);
    }

    /**
     * Writes the pending events to the log file (appending unless {@code replace}) and, when
     * {@code clear} is set, forgets them.
     */
    public synchronized void flush(boolean replace, boolean clear) {
        byte[] data = readBytes();
        if (data != null) {
            String path = PathManager.getInstance().getPrivateFilesPath(FILE_NAME);
            java.io.FileOutputStream out = BaseFileUtils.openOutputStream(path, !replace);
            if (out != null) {
                try {
                    out.write(data);
                } catch (java.io.IOException ignored) {
                } finally {
                    IoUtils.closeQuietly(out);
                }
            }
        }
        if (clear) {
            entries.clear();
        }
    }
}
