/*
 * Handles the confirm button. When the chosen package is the built-in browser and it is not
 * installed, confirm installs the downloaded APK or drives the download. Otherwise it opens the
 * target intent in the chosen app and closes the chooser. In both the install path and the open
 * path, a checked always box first saves the choice under always_package.
 */
package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;

public class ConfirmClickListener implements View.OnClickListener {

    final AppSwitchActivity activity;

    public ConfirmClickListener(final AppSwitchActivity host) {
        activity = host;
    }

    @Override
    public void onClick(final View v) {
        // getSelectedPackage must be non-null here, because equals is called on it directly.
        if (AppSwitchActivity.getSelectedPackage(activity).equals(AppSwitchUtil.APPSWITCH_PACKAGE) &&
                !AppSwitchActivity.isPackageInstalled(activity, AppSwitchUtil.APPSWITCH_PACKAGE)) {
            if (AppSwitchActivity.isApkDownloaded(activity)) {
                if (AppSwitchActivity.getAlwaysCheckBox(activity).isChecked()) {
                    final SharedPreferences preferences = AppSwitchActivity.getHostContext(activity).getSharedPreferences(
                            AppSwitchUtil.prefsName, Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("always_package", AppSwitchActivity.getSelectedPackage(activity));
                    editor.commit();
                }
                AppSwitchActivity.installApk(activity);
            } else {
                // While downloading (2) confirm does nothing, and a paused download (3) resumes.
                // Any other state starts a new download.
                switch (AppSwitchActivity.getDownloadState(activity)) {
                    case 2:
                        break;
                    case 3:
                        activity.resumeDownload();
                        break;
                    default:
                        activity.startDownload();
                        break;
                }
            }
        } else {
            if (AppSwitchActivity.getAlwaysCheckBox(activity).isChecked()) {
                final SharedPreferences preferences = AppSwitchActivity.getHostContext(activity).getSharedPreferences(
                        AppSwitchUtil.prefsName, Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString("always_package", AppSwitchActivity.getSelectedPackage(activity));
                editor.commit();
            }
            // Restricts the activity's stored target intent to the chosen package, modifying that
            // intent in place.
            AppSwitchActivity.getTargetIntent(activity).setPackage(AppSwitchActivity.getSelectedPackage(activity));
            try {
                AppSwitchActivity.getHostContext(activity).startActivity(AppSwitchActivity.getTargetIntent(activity));
            } catch (Exception e) {
                BdLog.e(e.toString());
            } finally {
                activity.finish();
            }
        }
    }
}
