package com.baidu;

/**
 * Contract for a byte log buffer with transforms, transactional writes, flushing to storage,
 * reading back and clearing.
 */
public interface LogBuffer {
    void addFilter(ByteTransform filter);

    void flush(boolean needHeader, boolean force);

    byte[] readBytes();

    LogBuffer writeBytes(byte[] bytes);

    LogBuffer writeByte(byte aByte);

    LogBuffer beginTransaction();

    void endTransaction();

    void clear();

    short size();
}
