/*
 * Buffers up to 500 click events in a 2505-byte array that mirrors a private file, so the file is
 * written in batches. Bytes 0–1 of the 5-byte header hold the event count, big-endian. Each event
 * then takes a 5-byte record: the event id byte, followed by the time in seconds in four
 * little-endian bytes. init loads the file once, record fills records in memory, flush writes the
 * array back, and getData returns the records without the header.
 */
package com.baidu;

/**
 * 重载的点击日志的内存类,用于降低IO频次
 */
public final class EventLogBuffer {

    /**
     * 缓存的二进制点击数据, 最多500个点击事件
     */
    private byte[] data;

    /**
     * 当前事件的文件
     */
    private String path;

    /**
     * 当前记录的log数目
     */
    private int count;

    /**
     * 脏数据的数量
     */
    private int dirtyCount;

    /**
     * Type 1 selects one file name; any other value selects the other.
     */
    public EventLogBuffer(byte type) {
        if (type == 1) {
            path = PathManager.getInstance().getPrivateFilesPath("logcatvr");
        } else {
            path = PathManager.getInstance().getPrivateFilesPath("logcatmutir");
        }
    }

    /**
     * 初始化
     */
    public final void init() {
        if (data != null)
            return;

        data = FileUtil.readFile(path, false);
        // A missing file, or a file of any other size, starts an empty buffer: 2505 is the 5
        // header bytes plus 500 records of 5 bytes.
        if (data == null || data.length != 2505) {
            data = new byte[2505];
            count = 0;
        }

        int hi = ((int) data[0]) << 8;
        int lo = ((int) data[1]) & 0xFF;
        count = hi | lo;
        dirtyCount = 0;
    }

    /**
     * 复位计数器
     */
    public final void reset() {
        dirtyCount = 0;
        count = 0;
        data[0] = 0;
        data[1] = 0;
    }

    /**
     * 记录日志
     */
    public final void record(int eventId) {
        if (data == null)
            return;

        dirtyCount++;
        count++;

        // count keeps rising past 500, so the saved count can exceed 500, but those later events
        // are not stored.
        if (count > 500)
            return;

        // count has already been raised, so event 1 lands at offset 5 just after the header, and
        // event 500 at 2500 to 2504, the last bytes.
        final int pos = count * 5;
        final long time = System.currentTimeMillis() / 1000;

        data[pos] = (byte) eventId;
        data[pos + 1] = (byte) (time & 0xFF);
        data[pos + 2] = (byte) ((time >> 8) & 0xFF);
        data[pos + 3] = (byte) ((time >> 16) & 0xFF);
        data[pos + 4] = (byte) ((time >> 24) & 0xFF);
    }

    /**
     * 保存数据
     *
     * @param force 是否强制保存
     */
    public final void flush(boolean force) {
        if (data == null)
            return;

        // An unforced call writes only once 32 events are unsaved. The count header is refreshed
        // only here, just before writing.
        if (!force && dirtyCount < 32)
            return;

        if (dirtyCount > 0) {
            dirtyCount = 0;
            data[1] = (byte) (count & 0xFF);
            data[0] = (byte) ((count >> 8) & 0xFF);
            FileUtil.writeFile(path, data);
        }
    }

    public final byte[] getData() {
        if (count == 0 || data == null)
            return null;

        // Copies the stored records (at most 500) starting at offset 5, skipping the header.
        byte[] ret = new byte[Math.min(count, 500) * 5];
        System.arraycopy(data, 5, ret, 0, ret.length);

        return ret;
    }
}
