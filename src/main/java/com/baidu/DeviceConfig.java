package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * What this device and the user allow: turning the keyboard on in the system settings
 * (activation), the floating clip window shown over other apps (slide, which needs the overlay
 * permission), and the prompt to join the user experience programme.
 */
public final class DeviceConfig {
    private static final String PREFS = "device_config";
    private static final String KEY_JOINED = "ux_joined";
    private static final String KEY_LAST_PROMPT = "ux_last_prompt";
    private static final long PROMPT_INTERVAL = 7L * 24 * 60 * 60 * 1000;

    private DeviceConfig() {
    }

    /** The system has an input method settings screen to turn keyboards on in. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /** This keyboard is turned on in the system settings. */
    public static boolean isActivated(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = imm == null ? null : imm.getEnabledInputMethodList();
        if (list != null) {
            for (InputMethodInfo info : list) {
                if (context.getPackageName().equals(info.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the system's keyboard settings, where this keyboard is turned on. */
    public static Intent buildActivationIntent(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Once turned on: opens this app's own start screen, or null when it has none. */
    public static Intent buildActivatedIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Windows over other apps need a permission from Android 6.0 on. */
    public static boolean supportsSlide() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isSlideSupported() {
        return true;
    }

    /** The overlay permission is granted. */
    public static boolean isSlideSettingOn(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** The user can grant the overlay permission here. */
    public static boolean canUseSlide(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** The window is allowed without asking. */
    public static boolean isForcedOn(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /** The window is not allowed. */
    public static boolean isRestricted(Context context) {
        return !isSlideSettingOn(context);
    }

    /** The user experience prompt may be shown at all. */
    public static boolean isPromptEnabled() {
        return !DeviceFlags.promptDisabled;
    }

    /** The user already joined the user experience programme. */
    public static boolean isJoined(Context context) {
        return prefs(context).getBoolean(KEY_JOINED, false);
    }

    public static void setJoined(Context context, boolean joined) {
        prefs(context).edit().putBoolean(KEY_JOINED, joined).apply();
    }

    /** The prompt was not shown in the last week; asking marks it shown now. */
    public static boolean canPrompt(Context context) {
        SharedPreferences prefs = prefs(context);
        long now = System.currentTimeMillis();
        long last = prefs.getLong(KEY_LAST_PROMPT, 0L);
        if (now >= last && now - last < PROMPT_INTERVAL) {
            return false;
        }
        prefs.edit().putLong(KEY_LAST_PROMPT, now).apply();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
