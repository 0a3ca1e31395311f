package com.baidu.input.emojis.beans;

import com.baidu.TietuSubmitInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/** One sticker (tietu) of a package's info file: image name and type, description, order, submit values per app. */
public class TietuInfo {
    @SerializedName("Name")
    public String Name;

    /** The image file's extension. */
    @SerializedName("Cand")
    public String Cand;

    @SerializedName("Des")
    public String Des;

    @SerializedName("Order")
    public int order;

    /** Submit values keyed by app package ("" for any app). */
    @SerializedName("SubmitInfo")
    public Map<String, TietuSubmitInfo> submitInfo;

    /** submitInfo as a list with each entry's app filled in; built on use. */
    public transient List<TietuSubmitInfo> mSubmitInfos;

    public TietuInfo() {
    }
}
