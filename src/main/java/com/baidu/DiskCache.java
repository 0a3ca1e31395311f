/*
 * Holds immutable disk-cache settings: a path plus block, chunk and total cache sizes. They are
 * assembled through a Builder that validates each value as it is set. Only the path is mandatory.
 * The sizes start at 2048 for chunk, 4096 for block and 4096 for cache, so build succeeds after
 * setDiskCachePath alone.
 */
package com.baidu;

import android.text.TextUtils;

public class DiskCache {
    public final String diskCachePath;
    public final short blockSize;
    public final int cacheSize;
    public final short chunkSize;

    private DiskCache(Builder builder) {
        this.diskCachePath = builder.diskCachePath;
        this.blockSize = builder.blockSize;
        this.cacheSize = builder.cacheSize;
        this.chunkSize = builder.chunkSize;
    }

    public static class Builder {
        private String diskCachePath = null;
        private short chunkSize = 2048;
        private short blockSize = 4096;
        private int cacheSize = 4096;


        public Builder setDiskCachePath(String path) {
            // TextUtils.isEmpty rejects both null and a zero-length string, so a stored path is
            // never empty.
            if (TextUtils.isEmpty(path)) {
                throw new IllegalArgumentException("path should not be null or empty");
            }
            this.diskCachePath = path;
            return this;
        }

        public Builder setCacheSize(int size) {
            if (size < 0) {
                throw new IllegalArgumentException("size should not < 0");
            }
            this.cacheSize = size;
            return this;
        }

        public Builder setBlockSize(short size) {
            // Zero is accepted and only negatives are rejected, so a short size ranges from 0 to
            // 32767.
            if (size < 0) {
                throw new IllegalArgumentException("size should not < 0");
            }
            this.blockSize = size;
            return this;
        }

        public Builder setChunkSize(short size) {
            if (size < 0) {
                throw new IllegalArgumentException("size should not < 0");
            }
            this.chunkSize = size;
            return this;
        }

        /**
         * Only the path is checked here, because every size field already holds a valid default.
         */
        public DiskCache build() {
            if (diskCachePath == null) {
                throw new IllegalArgumentException("DiskCachePath must be initialized");
            }
            return new DiskCache(this);
        }
    }
}
