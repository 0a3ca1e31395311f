package com.baidu;

/**
 * Told about the stages of one download: started, progress in percent, then exactly one of
 * completed, failed or canceled.
 */
public interface DownloadStateListener {
    void onStarted();

    void onProgress(int percent);

    void onCompleted();

    void onFailed();

    void onCanceled();
}
