/*
 * Turns download-helper state callbacks into messages for the activity's download handler, which
 * then updates the UI. RUNNING, SUCCESS and PAUSED each map to one message code; any other state
 * sends nothing.
 */
package com.baidu;

import android.os.Bundle;
import android.os.Message;

import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;
import com.baidu.browser.sailor.feature.appswitch.BdDownloadHelper;

public class AppSwitchDownloadListener implements BdDownloadHelper.DownloadListener {

    final AppSwitchActivity activity;

    public AppSwitchDownloadListener(final AppSwitchActivity host) {
        activity = host;
    }

    @Override
    public void onStateChanged(final BdDownloadHelper.DownloadState state, final Bundle data) {
        Message message = null;
        switch (state) {
            case RUNNING:
                message = AppSwitchActivity.getDownloadHandler(activity).obtainMessage(
                        DownloadProgressHandler.DownloadStateOrdinalMap.MSG_TYPE_PROGRESS);
                // The percentage is transferred × 100 / length, so 512 of 2048 bytes gives 25. A
                // zero length leaves arg1 at 0, and a transferred count larger than the length
                // yields a value above 100.
                final long fileLength = data.getLong("download_filelength");
                final long transferredLength = data.getLong("download_transferredlength");
                if (fileLength != 0) {
                    message.arg1 = (int)(transferredLength * 100 / fileLength);
                }
                break;
            case SUCCESS:
                message = AppSwitchActivity.getDownloadHandler(activity).obtainMessage(
                        DownloadProgressHandler.DownloadStateOrdinalMap.MSG_TYPE_SUCCESS);
                // The success bundle is passed along unchanged for the handler to read.
                message.setData(data);
                break;
            case PAUSED:
                message = AppSwitchActivity.getDownloadHandler(activity).obtainMessage(
                        DownloadProgressHandler.DownloadStateOrdinalMap.MSG_TYPE_PAUSED);
                break;
            default:
                break;
        }
        if (message == null) {
            return;
        }
        AppSwitchActivity.getDownloadHandler(activity).sendMessage(message);
    }
}
