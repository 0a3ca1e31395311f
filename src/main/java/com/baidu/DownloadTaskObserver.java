/*
 * Starts and pauses single-file downloads through the shared binary download manager, which it
 * reaches from the sailor application context and observes. The manager reference is static, so
 * all instances share it, and each new instance's constructor replaces it. releaseTaskMng releases
 * the manager and clears the reference. After that, pauseAllTasks, startDownload and pauseDownload
 * do nothing until another observer is constructed.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.BdSailorClient;
import com.baidu.down.request.taskmanager.BinaryTaskMng;
import com.baidu.down.request.taskmanager.FileMsg;
import com.baidu.down.request.taskmanager.TaskFacade;
import com.baidu.down.request.taskmanager.TaskObserver;

import java.util.HashMap;

public class DownloadTaskObserver extends TaskObserver {
    private BdSailorClient.IDownloadTaskListener listener;
    /**
     * Shared by every instance and by the static methods.
     */
    private static BinaryTaskMng binaryTaskMng;
    private HashMap extraParams;
    /**
     * The last download started by this instance; pauseDownload needs it.
     */
    private FileMsg currentFileMsg;

    public DownloadTaskObserver(BdSailorClient.IDownloadTaskListener aListener) {
        binaryTaskMng = TaskFacade.getInstance(BdSailor.getInstance().getAppContext()).getBinaryTaskMng();
        // Registers this instance with the manager right away, before the listener is stored.
        binaryTaskMng.addObserver(this);
        extraParams = new HashMap();
        listener = aListener;
    }

    public static void releaseTaskMng() {
        try {
            if (null != binaryTaskMng) {
                // If release throws, the exception is printed and swallowed, and the reference is
                // not cleared.
                binaryTaskMng.release();
                binaryTaskMng = null;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void pauseAllTasks() {
        if (null != binaryTaskMng) {
            binaryTaskMng.pauseAllTask();
        }
    }

    /**
     * Download file.
     * @param aUrl         Url of the file
     * @param aFileUrl     Local url for saving
     * @param aFileName    File name
     */
    public void startDownload(String aUrl, String aFileUrl, String aFileName) {
        if (null != binaryTaskMng) {
            // Each start creates a new FileMsg stamped with the current time and replaces
            // currentFileMsg, so pauseDownload only reaches the latest download.
            currentFileMsg = new FileMsg(aUrl, System.currentTimeMillis(), aFileUrl, aFileName, "",
                    true, extraParams, 0, 0, null);
            currentFileMsg.mKeepNameAndPath = true;
            binaryTaskMng.startDownload(currentFileMsg);
        }
    }

    /**
     * Pause the downloading file task.
     */
    public void pauseDownload() {
        // Works only after startDownload has run with a non-empty URL.
        if (binaryTaskMng != null && currentFileMsg != null && !TextUtils.isEmpty(currentFileMsg.mUrl)) {
            binaryTaskMng.pauseDownload(currentFileMsg.mUrl, currentFileMsg.mId);
            // After pausing this file's task, every other task in the manager is paused too.
            binaryTaskMng.pauseAllTask();
        }
    }
}
