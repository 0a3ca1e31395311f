package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.input.ImeSearchActivity;

import java.util.List;
import java.util.Map;

/**
 * The "search with app" settings that the server config sets: editors in which the keyboard's
 * search is not offered (blacklistApps), and apps, by version range, that search and browse
 * pages are opened with (appNames, minVersions, maxVersions, with the intent extras of each).
 */
public final class EnvChecker {
    public static String[] blacklistApps;
    public static List<String> appNames;
    public static List<Integer> minVersions;
    public static List<Integer> maxVersions;
    public static List<Map<String, String>> intentParams;

    private EnvChecker() {
    }

    /** How many of the listed apps are installed in a version of their range (max 0: any). */
    public static int getAvailableAppCount(Context context) {
        List<String> names = appNames;
        if (context == null || names == null) {
            return 0;
        }
        PackageManager pm = context.getPackageManager();
        int count = 0;
        for (int i = 0; i < names.size(); i++) {
            PackageInfo info;
            try {
                info = pm.getPackageInfo(names.get(i), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            int min = minVersions == null || i >= minVersions.size() ? 0 : minVersions.get(i);
            int max = maxVersions == null || i >= maxVersions.size() ? 0 : maxVersions.get(i);
            if (info.versionCode >= min && (max <= 0 || info.versionCode <= max)) {
                count++;
            }
        }
        return count;
    }

    /** Whether search is withheld in the current editor (with checkEditor) because it is listed. */
    public static boolean isRestricted(Context context, boolean checkEditor) {
        String[] list = blacklistApps;
        if (!checkEditor || list == null) {
            return false;
        }
        String editor = InputCoreManager.getEditorPackage();
        if (TextUtils.isEmpty(editor)) {
            return false;
        }
        for (String pkg : list) {
            if (editor.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /** Whether pages may be opened from the keyboard here: the editor is not restricted. */
    public static boolean isEnvReady(Context context, boolean checkEditor) {
        return !isRestricted(context, checkEditor);
    }

    /** Whether a keyword is searched at once rather than only shown: a listed app is there. */
    public static boolean shouldSearchDirectly(Context context) {
        return getAvailableAppCount(context) > 0;
    }

    /**
     * Points the intent at the search page: an address is opened, any other text is shown as the
     * keyword and searched when search is set.
     */
    public static Intent buildBrowseIntent(Intent intent, String param, boolean search) {
        if (intent == null) {
            intent = new Intent();
        }
        Context context = AppContext.getApplication();
        if (context != null) {
            intent.setClass(context, ImeSearchActivity.class);
        }
        String text = param == null ? "" : param.trim();
        if (text.startsWith("http://") || text.startsWith("https://")) {
            intent.putExtra("browse_url", text);
            intent.putExtra("browse_category", 1);
        } else {
            intent.putExtra("browse_keyword", text);
            intent.putExtra("browse_category", 0);
            intent.putExtra("browse_no_search", !search);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
