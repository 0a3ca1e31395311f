/*
 * Static checks on install state: whether an ime.apk file exists among the private files, whether
 * appsearch.apk exists under the appsearch folder of the private external files, and whether the
 * installed package com.baidu.appsearch has a versionCode above a fixed threshold.
 */
package com.baidu;

import android.content.pm.PackageInfo;

import java.io.File;

/**
 * 应用安装状态辅助类
 */
public class InstallStatus {

    public static boolean hasImeApk() {
        File imeApkFile = new File(
                PathManager.getInstance().getPrivateFilesPath("ime.apk"));
        if (imeApkFile.exists()) {
            return true;
        }
        return false;
    }

    public static boolean isAppSearchNewVersion() {
        PackageInfo packageInfo = InputCoreManager.getPackageInfo("com.baidu.appsearch",
                0);
        // A package that is not installed leaves -1, so the method returns false.
        int versionCode = -1;
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        if (versionCode > 16782394) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasAppSearchApk() {
        // The folder argument ends with a slash, so the file name can be appended directly.
        File appSearchApkFile = new File(PathManager.getInstance()
                .getPrivateExternalFilesPath("/appsearch/")
                + "appsearch.apk");
        if (appSearchApkFile.exists()) {
            return true;
        }
        return false;
    }
}
