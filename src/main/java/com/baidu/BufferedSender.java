/*
 * Pairs a file-backed log buffer with an optional uploader. flush moves buffered bytes into the
 * cache file, and upload reads the whole file, hands it to the uploader asynchronously and deletes
 * the file only after the uploader reports success. Every buffer access is synchronized on the
 * buffer object, so flushes, reads and clears from different threads do not interleave.
 */
package com.baidu;

public abstract class BufferedSender implements Plugin {

    protected final LogBuffer buffer;
    private ByteProcessor uploader;

    public BufferedSender(DiskCache diskCache) {
        this.buffer = new FileLogBuffer(diskCache);
    }

    protected void setUploader(ByteProcessor uploader) {
        this.uploader = uploader;
    }

    public void flush(boolean patch, boolean force) {
        synchronized (buffer) {
            buffer.flush(patch, force);
        }
    }

    public void upload(final ResultListener listener) {
        // With no uploader set, the call returns without invoking the listener. An empty or
        // missing cache file reports onFailure instead.
        if (uploader == null) {
            return;
        }
        byte[] bytes;
        synchronized (buffer) {
            bytes = buffer.readBytes();
            if (bytes == null || bytes.length == 0) {
                if (null != listener) {
                    listener.onFailure();
                }
                return;
            }
        }
        uploader.processAsync(bytes, new ResultListener() {

            @Override
            public void onSuccess() {
                synchronized (buffer) {
                    buffer.clear();
                }
                if (null != listener) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (null != listener) {
                    listener.onFailure();
                }
            }
        });
    }
}
