package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Checks and records around installing a downloaded update package (the new keyboard APK): may
 * this app hand a package to the system installer, and which downloads and install sources have
 * been seen.
 */
public final class EmojiInstaller {
    private static final String PREFS = "install_records";

    private EmojiInstaller() {
    }

    /** Whether the system lets this app ask to install packages. */
    public static boolean canInstall() {
        Context context = AppContext.getApplication();
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    public static boolean isReady() {
        return canInstall();
    }

    public static boolean isInstallReady() {
        return canInstall();
    }

    public static boolean isInstalled() {
        return canInstall();
    }

    /** Records the source tag of a package handed to the installer. */
    public static void installEmoji(String sourceTag) {
        SharedPreferences prefs = prefs();
        if (prefs != null && sourceTag != null) {
            prefs.edit().putString("install_source", sourceTag)
                    .putLong("install_time", System.currentTimeMillis()).apply();
        }
    }

    /** Records that the download of the given key finished. */
    public static void recordDownload(String recordKey) {
        SharedPreferences prefs = prefs();
        if (prefs != null && recordKey != null) {
            prefs.edit().putLong("download_" + recordKey, System.currentTimeMillis()).apply();
        }
    }

    /**
     * The md5 a package must have, from its input sign: a sign that is a 32-digit hex md5 gives
     * it in lower case; any other sign gives null (no md5 check).
     */
    public static String signToMd5(String sign) {
        if (TextUtils.isEmpty(sign)) {
            return null;
        }
        String s = sign.trim();
        return s.matches("[0-9a-fA-F]{32}") ? s.toLowerCase(Locale.US) : null;
    }

    private static SharedPreferences prefs() {
        Context context = AppContext.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
