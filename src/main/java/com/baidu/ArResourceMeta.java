/*
 * Gson-mapped AR metadata with a render version and an "md5" map. getMd5Map returns an empty
 * immutable map when that field was absent.
 */
package com.baidu;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Map;

public class ArResourceMeta {
    @SerializedName("render_version")
    private String renderVersion;

    @SerializedName("md5")
    private Map<String, String> md5Map;

    public Map<String, String> getMd5Map() {
        return md5Map == null ? Collections.<String, String>emptyMap() : md5Map;
    }

    public String getRenderVersion() {
        return renderVersion;
    }
}
