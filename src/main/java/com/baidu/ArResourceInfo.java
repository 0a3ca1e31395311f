/*
 * An immutable record for one AR resource: name, locations, key, encryption flag, size, type and
 * timestamp. It is built through the nested Builder, whose setters chain and whose build passes
 * every field to the private constructor. isAnimated and isHidden derive flags from the stored
 * type and from the file system.
 */
package com.baidu;

public class ArResourceInfo {
    public final String name;
    public final String url;
    public final String localPath;
    public final String thumbnailUrl;
    public final String key;
    public final boolean encrypted;
    public final String extra;
    public final long timestamp;

    public final boolean isLocal;
    public final int width;
    public final int height;
    public final int type;


    private ArResourceInfo(String name, String url, String localPath, String thumbnailUrl, String key,
                           boolean encrypted, String extra, long timestamp, boolean isLocal, int width, int height, int type) {
        this.name = name;
        this.url = url;
        this.localPath = localPath;
        this.thumbnailUrl = thumbnailUrl;
        this.key = key;
        this.encrypted = encrypted;
        this.extra = extra;
        this.timestamp = timestamp;

        this.isLocal = isLocal;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    /**
     * @return 是否为动态图（type为333）
     */
    public boolean isAnimated(){
        return type == 333;
    }

    /** A local emoji whose picture file is gone is not shown. */
    public boolean isHidden() {
        // This checks url, not localPath, and reads the disk on every call, so the answer can
        // change over time. A non-local resource is never hidden. Example: isLocal true and url
        // "/x.png" with no such file gives true.
        return isLocal && (url == null || !new java.io.File(url).exists());
    }

    /**
     * Unset fields keep Java defaults (null, false, 0). build can be called again and each call
     * returns a new instance with the current values.
     */
    public static class Builder {
        private String name;
        private String url;
        private String localPath;
        private String thumbnailUrl;
        private String key;
        private boolean encrypted;
        private String extra;
        /**
         * The timestamp stays 0 unless setTimestamp is called. Only that setter replaces 0 with
         * the current time.
         */
        private long timestamp = 0;

        private boolean isLocal;
        private int width;
        private int height;
        private int type;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setLocalPath(String localPath) {
            this.localPath = localPath;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            // A value of 0 means "now": setTimestamp(0) stores the current millis. Any other
            // value, negative ones included, is kept as it is.
            if (timestamp == 0) {
                this.timestamp = System.currentTimeMillis();
            } else {
                this.timestamp = timestamp;
            }
            return this;
        }

        public Builder setLocal(boolean local) {
            isLocal = local;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * No field is checked, so any missing value reaches the record as null or 0.
         */
        public ArResourceInfo build(){
            return new ArResourceInfo(name, url, localPath, thumbnailUrl,
                    key, encrypted, extra, timestamp, isLocal, width, height, type);
        }


    }
}
