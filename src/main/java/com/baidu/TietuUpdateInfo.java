package com.baidu;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped update info: a version and a URL from "download_url".
 */
public class TietuUpdateInfo {
    public String version;

    @SerializedName(value = "download_url")
    public String downloadUrl;
}
