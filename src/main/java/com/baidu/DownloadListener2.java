package com.baidu;

/**
 * Told how a download goes: status 1 started, 2 progress, 3 finished.
 */
public interface DownloadListener2 {
    void onDownloadStatus(DownloadItem item, int status);
}
