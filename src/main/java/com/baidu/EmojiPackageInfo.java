package com.baidu;

/** The emoji resource package offered by the server: its version and download address. */
public class EmojiPackageInfo {
    private int version;
    private String url;

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
