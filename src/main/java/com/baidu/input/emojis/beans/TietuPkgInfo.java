package com.baidu.input.emojis.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A sticker package's info file: its stickers, and whether they may be edited (wild emoji). */
public class TietuPkgInfo {
    @SerializedName("TietuInfos")
    public List<TietuInfo> mTietuInfos;

    @SerializedName("IsWildEmoji")
    public boolean isWildEmoji;
}
