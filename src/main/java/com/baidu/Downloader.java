package com.baidu;

public abstract class Downloader {
    public interface StateListener {
        void onStateChange(Downloader downloader, int state);
    }
}
