package com.baidu;

import com.google.gson.annotations.SerializedName;

/** A background music track of AR materials: its id, download path and cooperation (licence) id. */
public class ArMusicBean {
    @SerializedName("music_id")
    private int musicId;
    @SerializedName("path")
    private String path;
    @SerializedName("cooperation_id")
    private int cooperationId;

    public int getMusicId() {
        return musicId;
    }

    public String getPath() {
        return path;
    }

    public int getCooperationId() {
        return cooperationId;
    }
}
