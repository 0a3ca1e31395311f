package com.baidu;

public class TietuUpdateInfo {
    public String version;

    @dra(value = "download_url")
    public String downloadUrl;
}
