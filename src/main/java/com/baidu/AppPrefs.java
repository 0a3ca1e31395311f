package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * Setup-time flags and stats of the guide, shortcut and install screens, and the texts of the
 * app-search download.
 */
public final class AppPrefs {
    private static final String PREFS_NAME = "app_prefs";

    /** Set while the guide, install and shortcut info tasks run. */
    public static boolean guideInfoReady;
    public static boolean installInfoReady;
    public static boolean shortcutInfoReady;

    /** Texts of the app-search download: [2] its name, [6] the cancel question. */
    public static String[] appTexts = new String[7];

    /** Writers of the flag files; null lets FlagFileWriter.writeBytes make a new one. */
    public static FlagFileWriter flagWriter;
    public static FlagFileWriter flagFileKey;

    private static final FlagFileWriter[] statWriters = new FlagFileWriter[3];

    private AppPrefs() {
    }

    public static void init(Context context) {
        if (appTexts[2] == null) {
            appTexts = new String[] {"", "", "应用搜索", "", "", "", "确定要取消下载吗？"};
        }
    }

    /**
     * The notification intent of the app-search download: it opens this app, telling where the
     * download was started from (extra "from").
     */
    public static Intent buildIntent(Context context, int from) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    /** Marks the first-run setup as done. */
    public static void markDone(Context context) {
        setBoolean(context, "setup_done", true);
    }

    /** Sets one byte of the stat file of a group (0 guide, 1 shortcut, 2 install). */
    public static void setStatByte(Context context, byte group, byte index, byte value) {
        writer(context, group).setByte(index, value);
    }

    /** Writes the stat bytes set so far of a group to its file. */
    public static void saveStats(Context context, byte group) {
        writer(context, group).save();
        statWriters[group] = null;
    }

    public static boolean isImeEnabled(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return false;
        }
        List<InputMethodInfo> list = imm.getEnabledInputMethodList();
        if (list == null) {
            return false;
        }
        for (InputMethodInfo info : list) {
            if (context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSetAsDefault(Context context) {
        String current = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        return current != null && current.startsWith(context.getPackageName() + "/");
    }

    private static FlagFileWriter writer(Context context, byte group) {
        if (statWriters[group] == null) {
            statWriters[group] = new FlagFileWriter(context, group);
        }
        return statWriters[group];
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
