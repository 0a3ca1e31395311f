package com.baidu;

/**
 * Told how a download goes: status 1 started, 2 progress, 3 finished.
 */
public interface DownloadStatusListener {
    void onDownloadStatus(DownloadItem item, int status);
}
