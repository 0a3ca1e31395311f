/*
 * Holder for a typed resource reference; the two-path constructor fills cachePath and thumbPath,
 * the other fills path, leaving the rest null.
 */
package com.baidu;

public class ResourceRef {
    public String cachePath;
    public String thumbPath;
    public String path;
    public int type;
    public ResourceRef(String cachePath, String thumbPath, int type) {
        this.cachePath = cachePath;
        this.thumbPath = thumbPath;
        this.type = type;
    }

    public ResourceRef(String path, int type) {
        this.path = path;
        this.type = type;
    }
}
