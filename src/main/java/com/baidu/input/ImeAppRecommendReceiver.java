package com.baidu.input;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.InstalledPackageCache;

/**
 * Follows app installs while the keyboard runs, so app recommendations leave out apps that are
 * already installed.
 */
public class ImeAppRecommendReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        if (packageName == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            InstalledPackageCache.getInstance().addPackages(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            InstalledPackageCache.getInstance().removePackages(packageName);
        }
    }
}
