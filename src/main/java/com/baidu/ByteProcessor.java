/*
 * Declares an asynchronous byte-processing contract that reports only success or failure through a
 * ResultListener.
 */
package com.baidu;

public interface ByteProcessor {
    void processAsync(byte[] data, ResultListener listener);
}
