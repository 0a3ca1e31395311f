/*
 * Every style query returns the result of one custom-device check, so they all change together.
 * The layout queries read ImeEnv's tablet flag, and night mode comes from ThemeColors. Each bitmap
 * helper draws the source through a colour filter into a new ARGB_8888 bitmap and returns that,
 * leaving the source untouched.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Device checks for the keyboard's look. The custom device build (the one the code knows, see
 * ImeLayoutHelper.isSkywalkerDevice) has its own themed colours, buttons and greyscale icons;
 * every style check below answers for it. The layout checks answer by screen (tablet or phone).
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * All the style getters go through this method, so changing the rule here changes the answer
     * of every one of them at once.
     */
    private static boolean customDevice() {
        return ImeLayoutHelper.isSkywalkerDevice();
    }

    /**
     * Each of the twenty-three getters from here down to isGreyscaleMode returns exactly the same
     * value. None of them tests anything of its own, so callers can't tell these styles apart.
     */
    public static boolean isCustomDevice() { return customDevice(); }
    public static boolean isCompatibleDevice() { return customDevice(); }
    public static boolean isAltStyleDevice() { return customDevice(); }
    public static boolean isAltStyle() { return customDevice(); }
    public static boolean isRomThemed() { return customDevice(); }
    public static boolean isCustomTheme() { return customDevice(); }
    public static boolean isCustomSkin() { return customDevice(); }
    public static boolean isCustomSkinEnabled() { return customDevice(); }
    public static boolean isCustomColorEnabled() { return customDevice(); }
    public static boolean isCustomColorSupported() { return customDevice(); }
    public static boolean isThemeColorEnabled() { return customDevice(); }
    public static boolean isSelectedColorTheme() { return customDevice(); }
    public static boolean shouldUseSelectedColor() { return customDevice(); }
    public static boolean useDefaultSelectedColor() { return customDevice(); }
    public static boolean needsDefaultSelectedColor() { return customDevice(); }
    public static boolean useCustomWidgetStyle() { return customDevice(); }
    public static boolean useAltButtonStyle() { return customDevice(); }
    public static boolean isSkinActive() { return customDevice(); }
    public static boolean isFeatureEnabled() { return customDevice(); }
    public static boolean isHighResDevice() { return customDevice(); }
    public static boolean isTintEnabled() { return customDevice(); }
    public static boolean isTextTintEnabled() { return customDevice(); }
    public static boolean isGreyscaleMode() { return customDevice(); }

    /**
     * isTabletDevice, isPad and isPadLayout are the same flag. isPhoneLayout is its negation, so
     * exactly one of isPadLayout and isPhoneLayout is true at any time.
     */
    public static boolean isTabletDevice() {
        return ImeEnv.isTablet;
    }

    public static boolean isPad() {
        return ImeEnv.isTablet;
    }

    public static boolean isPadLayout() {
        return ImeEnv.isTablet;
    }

    public static boolean isPhoneLayout() {
        return !ImeEnv.isTablet;
    }

    public static boolean isNightMode() {
        return ThemeColors.isNightMode();
    }

    /** The bitmap in the theme colour (its shape kept). */
    public static Bitmap tintBitmap(Bitmap source) {
        // SRC_IN keeps each source pixel's alpha and replaces its colour with the theme colour. A
        // white icon on a transparent background becomes a theme-coloured icon on a transparent
        // background.
        return filtered(source, new PorterDuffColorFilter(ThemeColors.themeColor, PorterDuff.Mode.SRC_IN));
    }

    /** The bitmap for the custom device's style: in the theme colour. */
    public static Bitmap adjustBitmap(Bitmap source) {
        return tintBitmap(source);
    }

    /** The bitmap in shades of grey. */
    public static Bitmap toGreyscale(Bitmap source) {
        // Saturation 0 turns every pixel into a grey of matching brightness. The alpha channel
        // passes through unchanged.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return filtered(source, new ColorMatrixColorFilter(matrix));
    }

    private static Bitmap filtered(Bitmap source, android.graphics.ColorFilter filter) {
        // A null source gives null back, and no bitmap is allocated.
        if (source == null) {
            return null;
        }
        // The copy is always ARGB_8888, whatever the source's config, so the alpha survives the
        // filter. It has the same size as the source.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(filter);
        // The source is drawn once at the origin without scaling. The canvas is dropped
        // afterwards, and only the filled bitmap is kept.
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
