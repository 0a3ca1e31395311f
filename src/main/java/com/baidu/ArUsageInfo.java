package com.baidu;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Usage report of AR material music: the device info and each track played. */
public class ArUsageInfo {
    @SerializedName("api_info")
    private String apiInfo;
    @SerializedName("music_info")
    private List<MusicUsage> musicInfo;

    public void setApiInfo(String apiInfo) {
        this.apiInfo = apiInfo;
    }

    public List<MusicUsage> getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(List<MusicUsage> musicInfo) {
        this.musicInfo = musicInfo;
    }

    /** One use of a track: its id, play time and when it was used (seconds). */
    public static class MusicUsage {
        @SerializedName("id")
        private int id;
        @SerializedName("play_time")
        private long playTime;
        @SerializedName("use_time")
        private long useTime;

        public void setId(int id) {
            this.id = id;
        }

        public void setPlayTime(long playTime) {
            this.playTime = playTime;
        }

        public void setUseTime(long useTime) {
            this.useTime = useTime;
        }
    }
}
