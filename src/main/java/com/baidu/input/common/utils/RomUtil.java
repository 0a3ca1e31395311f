package com.baidu.input.common.utils;

import android.os.Build;

import java.util.Locale;

/**
 * What the system (Android release and the ROM it runs on) offers. The ROM is detected once from
 * the Build fields; the "target" ROM is the one this edition of the keyboard is built into, whose
 * build names carry TARGET_MARK.
 */
public final class RomUtil {

    private static final String TARGET_MARK = "heisha";

    private static volatile Boolean targetRom;

    private RomUtil() {
    }

    /** Detects the ROM and keeps the answer (run once at start-up; the checks call it lazily). */
    public static void Db() {
        if (targetRom == null) {
            String all = (Build.MANUFACTURER + " " + Build.BRAND + " " + Build.PRODUCT + " "
                    + Build.DEVICE + " " + Build.DISPLAY).toLowerCase(Locale.US);
            targetRom = all.contains(TARGET_MARK);
        }
    }

    private static boolean sdk(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    /** The ROM this edition is built into. */
    public static boolean isTargetRom() {
        Db();
        return targetRom;
    }

    public static boolean isSpecialRom() {
        return isTargetRom();
    }

    public static boolean isCustomRom() {
        return isTargetRom();
    }

    /** The ROM grants the keyboard its permissions itself, so it shows no permission prompts. */
    public static boolean isRestrictedRom() {
        return isTargetRom();
    }

    /** The ROM reports the scenes the scene-based permission policy needs. */
    public static boolean isSupportedRom() {
        return isTargetRom();
    }

    /** A model of the target ROM with its own camera handling; none is known. */
    public static boolean isSpecialModel() {
        return false;
    }

    public static boolean BT() {
        return isTargetRom();
    }

    public static boolean CR() {
        return isTargetRom();
    }

    public static boolean CS() {
        return isTargetRom();
    }

    public static boolean CX() {
        return isTargetRom();
    }

    public static boolean supportsNavBarToggle() {
        return isTargetRom();
    }

    /** Activity flags such as FLAG_ACTIVITY_CLEAR_TASK, the action bar and layout listeners. */
    public static boolean CM() {
        return sdk(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean needClearTask() {
        return sdk(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean needsLayoutListener() {
        return sdk(Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean needsLayoutWorkaround() {
        return needsLayoutListener();
    }

    /** MotionEvent.setSource. */
    public static boolean CN() {
        return sdk(Build.VERSION_CODES.HONEYCOMB_MR1);
    }

    /** Hover events. */
    public static boolean CO() {
        return sdk(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static boolean isHoverSupported() {
        return CO();
    }

    public static boolean isHoverDispatchSupported() {
        return CO();
    }

    public static boolean useDeviceDefaultTheme() {
        return sdk(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    public static boolean supportsVideoPreview() {
        return sdk(Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }

    /** Notification.Builder.build. */
    public static boolean CT() {
        return sdk(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isAtLeastJellyBean() {
        return sdk(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean isAccessibilityRom() {
        return sdk(Build.VERSION_CODES.JELLY_BEAN);
    }

    public static boolean needsAccessibilityHelper() {
        return sdk(Build.VERSION_CODES.JELLY_BEAN);
    }

    /** A release fast enough to draw every handwriting point. */
    public static boolean CV() {
        return sdk(Build.VERSION_CODES.LOLLIPOP);
    }

    /** A device with few cores, where handwriting may skip points. */
    public static boolean Df() {
        return Runtime.getRuntime().availableProcessors() <= 2;
    }

    /** PopupWindow.setAttachedInDecor. */
    public static boolean shouldDetachPopup() {
        return sdk(Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public static boolean isAtLeastM() {
        return sdk(Build.VERSION_CODES.M);
    }

    public static boolean needsRuntimePermissionCheck() {
        return sdk(Build.VERSION_CODES.M);
    }

    public static boolean isVoiceSupportedRom() {
        return true;
    }

    public static boolean supportsVoice() {
        return true;
    }

    public static boolean supportsVoiceRecognition() {
        return true;
    }

    public static boolean supportsSearch() {
        return true;
    }

    public static boolean isAnimationSupported() {
        return true;
    }

    public static boolean isHandwritingExcludedRom() {
        return false;
    }

    public static boolean isHardwareAccelerationDisabled() {
        return false;
    }
}
