// Stand-in for the download SDK (not available): told how each download goes.
package com.baidu.down.request.taskmanager;

public class TaskObserver {
    public void onDownloadStart(FileMsg msg) {
    }

    public void onDownloadProgress(FileMsg msg) {
    }

    public void onDownloadSuccess(FileMsg msg) {
    }

    public void onDownloadPause(FileMsg msg) {
    }

    public void onDownloadFail(FileMsg msg, String error) {
    }
}
