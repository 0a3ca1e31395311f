/*
 * Click handler for the download button that chooses the next download action from the activity's
 * numeric download state.
 */
package com.baidu;

import android.view.View;

import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;

public class AppSwitchButtonListener implements View.OnClickListener {

    final AppSwitchActivity activity;

    public AppSwitchButtonListener(final AppSwitchActivity host) {
        activity = host;
    }

    @Override
    public void onClick(final View v) {
        // Action depends on the current download button state
        switch (AppSwitchActivity.getDownloadState(activity)) {
            // In this switch, 1 starts a download, 2 pauses a running one, 3 resumes a paused one,
            // and 4 installs the finished APK. Any other value does nothing.
            case 1:
                activity.startDownload();
                break;
            case 2:
                activity.pauseDownload();
                break;
            case 3:
                activity.resumeDownload();
                break;
            case 4:
                AppSwitchActivity.installApk(activity);
                break;
            default:
                break;
        }
    }
}
