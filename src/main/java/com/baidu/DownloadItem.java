package com.baidu;

public class DownloadItem {
    public interface StateListener {
        void onStateChange(DownloadItem item, int state);
    }
}
