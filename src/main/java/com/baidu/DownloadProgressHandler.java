/*
 * Runs on the activity's looper and applies download messages to the progress bar, download
 * button, confirm button and header radio. It also records the state codes that later progress
 * messages check. A pause stores 3, the first progress after that switches the button text back
 * and stores 2, and success stores 4. Views are null-checked before use in most branches.
 */
package com.baidu;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;
import com.baidu.browser.sailor.feature.appswitch.BdDownloadHelper;

public class DownloadProgressHandler extends Handler {

    public static class DownloadStateOrdinalMap {

        /**
         * These values must match the codes AppSwitchDownloadListener passes to obtainMessage.
         */
        public static final int MSG_TYPE_PROGRESS = 1;
        public static final int MSG_TYPE_PAUSED = 2;
        public static final int MSG_TYPE_SUCCESS = 4;

    }

    final AppSwitchActivity activity;

    public DownloadProgressHandler(final AppSwitchActivity host) {
        activity = host;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case DownloadStateOrdinalMap.MSG_TYPE_PROGRESS:
                if (AppSwitchActivity.getProgressView(activity) != null) {
                    int progress = msg.arg1;
                    // Progress beyond 100 means the download is broken; restart it
                    if (progress > 100) {
                        // Saving a fresh time-based id before calling startDownload makes the
                        // restart use a new download id rather than the previous one.
                        BdDownloadHelper.getInstance(AppSwitchActivity.getHostContext(activity)).saveDownloadId("" + System.currentTimeMillis());
                        activity.startDownload();
                        progress = 0;
                    }
                    AppSwitchActivity.getProgressView(activity).setProgress(progress);
                    AppSwitchActivity.getProgressView(activity).setVisibility(View.VISIBLE);
                }
                // Progress after a pause, which stored 3, restores the downloading label once and
                // moves the state to 2, so later progress messages skip this step.
                if (AppSwitchActivity.getDownloadState(activity) == 3) {
                    final int stringId = ResourceIds.getStringId(activity, "sailor_appswitch_btn_downlaoding");
                    AppSwitchActivity.getDownloadButton(activity).setText(stringId);
                    AppSwitchActivity.setDownloadState(activity, 2);
                }
                break;
            case DownloadStateOrdinalMap.MSG_TYPE_PAUSED:
                if (AppSwitchActivity.getDownloadButton(activity) != null) {
                    final int stringId = ResourceIds.getStringId(activity, "sailor_appswitch_btn_resume_downlaod");
                    AppSwitchActivity.getDownloadButton(activity).setText(stringId);
                    AppSwitchActivity.getDownloadButton(activity).setVisibility(View.VISIBLE);
                }
                AppSwitchActivity.setDownloadState(activity, 3);
                break;
            // On success, confirm is enabled, the progress bar and download button are hidden, and
            // the header radio is shown so the downloaded app can be picked.
            case DownloadStateOrdinalMap.MSG_TYPE_SUCCESS:
                if (AppSwitchActivity.getConfirmButton(activity) != null) {
                    AppSwitchActivity.getConfirmButton(activity).setEnabled(true);
                }
                if (AppSwitchActivity.getProgressView(activity) != null) {
                    AppSwitchActivity.getProgressView(activity).setProgress(100);
                    AppSwitchActivity.getProgressView(activity).setVisibility(View.GONE);
                }
                if (AppSwitchActivity.getDownloadButton(activity) != null) {
                    final int stringId = ResourceIds.getStringId(activity, "sailor_appswitch_btn_install");
                    AppSwitchActivity.getDownloadButton(activity).setText(stringId);
                    AppSwitchActivity.getDownloadButton(activity).setVisibility(View.GONE);
                }
                if (AppSwitchActivity.getHeaderRadio(activity) != null) {
                    AppSwitchActivity.getHeaderRadio(activity).setVisibility(View.VISIBLE);
                }
                AppSwitchActivity.setDownloadState(activity, 4);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
