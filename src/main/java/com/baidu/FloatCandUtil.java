/*
 * Static access point for the floating candidate window's position and style. One FloatPosition in
 * displayState holds bounds, alpha mode and tips. switchState chooses the implementation from the
 * CandController type, and onPackageStarted resets it to the default when another package starts;
 * both copy its alpha mode into ImeSettings.defaultAlpha. Most getters and setters forward to that
 * object, so values set before a switch are not carried over. computeCandHeight derives a height
 * from the current panel's keymap, and getNinePatchPadding reads and caches the padding of the
 * game float background.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.R;

/**
 * 浮动候选区管理类
 *
 */
public class FloatCandUtil {

    public static boolean floatCandVisible = false;

    /**
     * Empty rectangle returned when no padding applies; every such caller gets this same instance.
     */
    private static Rect defaultRect = new Rect();
    /**
     * Padding parsed from the game float background on the first request and reused afterwards.
     */
    private static Rect cachedBackRect;

    private static FloatPosition displayState = new DefaultFloatPosition();

    public static String getStateName() {
        return displayState.getResourceDir();
    };

    public static FloatPosition getState() {
        return displayState;
    }

    public static void switchState(CandController state) {
        // Tiny voice mode is checked first; any controller that is neither tiny voice nor game
        // mode gets the default position.
        if (state instanceof TinyVoiceFloatMode) {
            displayState = new TinyVoicePosition();
        } else if (state instanceof GameFloatCandMode) {
            displayState = new PositionDelegator();
        } else {
            displayState = new DefaultFloatPosition();
        }
        // Keeps ImeSettings.defaultAlpha, which FadePaint uses when fading is off, in step with
        // the new position's alpha mode.
        syncAlpha();
    }

    private static void syncAlpha() {
        ImeSettings.defaultAlpha = displayState.getDefaultMode();
    }

    public static int getLeft() {
        return displayState.getLeft();
    }

    public static void setLeft(int left) {
        displayState.setLeft(left);
    }

    public static int getTop() {
        return displayState.getTop();
    }

    public static void setWidth(float x) {
        displayState.setTop(x);
    }

    public static int getRight() {
        return displayState.getRight();
    }

    public static void setRight(int right){
        displayState.setRight(right);
    }

    public static float getHeight() {
        return displayState.getHeight();
    }

    public static void setHeight(float y) {
        displayState.setHeight(y);
    }

    public static int getAlpha() {
        return FadePaint.getCurrentAlpha();
    }

    public static int getMaxHeight() {
        return computeCandHeight(InputCoreManager.isPortrait);
    }

    public static int computeCandHeight(boolean isPortrait){
        // Returns 0 when there is no keyboard view, no current panel, no keymap or no candidate
        // node.
        KeyMapSkin map = null;
        if (InputCoreManager.imeService.softKeyboardView != null) {
            if (InputCoreManager.imeService.softKeyboardView.currentPanel != null)
                map = InputCoreManager.imeService.softKeyboardView.currentPanel
                        .getNowKeymapLoader();
        }
        if (map != null) {
            WidgetNode cand = map.candidate;
            AnimationGroup root = map.panel;
            float imeScale = ImeEnv.getDensityScale(root.clipBounds.width(), InputCoreManager.isPortrait);

            float scale;
            // Example: baseScale 2 and imeScale 2.5 give 0.8, and portrait multiplies by 1.25,
            // giving 1.0. A 300 px panel with a 60 px candidate row then yields 360.
            if(imeScale == InputCoreManager.baseScale) {
                scale = 1;
            } else {
                scale = InputCoreManager.baseScale / imeScale;
            }
            scale = scale * (isPortrait ? 1.25f : 1.12f);

            if (cand != null) {
                return Math.round(root.clipBounds.height() * scale)
                        + Math.round(cand.savedBounds.height() * scale);
            }
        }
        return 0;
    }

    public static void applyConfig(boolean isPortrait, OptionStore config,
                                   boolean isInitState) {
        displayState.resetAll(isPortrait, config, isInitState);
    }

    public static int getAlphaValue() {
        return displayState.getDefaultMode();
    }

    public static boolean isVisible() {
        return displayState.isFloatEnabled();
    }

    public static String getDisplayText(boolean isPortrait) {
        return displayState.getTip(isPortrait);
    }

    public static boolean isCompact(){
        return displayState.isPersistent();
    }

    public static void setCompact(boolean compact){
        displayState.setDebugFlag(compact);
    }

    public static boolean isEnabledFor(String appName) {
        return false;
    }

    public static Rect getNinePatchPadding() {
        // In the float candidate state no padding is used; in any other state it comes from the
        // nine-patch chunk.
        if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService
                .getFloatCandState()) {
            return defaultRect;
        } else {
            if (cachedBackRect != null) {
                return cachedBackRect;
            } else {
                // The rectangle is cached before parsing. If the bitmap has no chunk or no
                // padding, this call returns defaultRect and later calls return the cached empty
                // rectangle.
                cachedBackRect = new Rect();
                Resources res = InputCoreManager.getApplication().getResources();
                Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.game_float_back);
                if (bm.getNinePatchChunk() != null) {
                    NinePatchChunk mChunk = NinePatchChunk.parse(bm
                            .getNinePatchChunk());
                    if (mChunk.padding != null) {
                        cachedBackRect.set(mChunk.padding);
                        return cachedBackRect;
                    }
                }
                return defaultRect;
            }
        }
    }

    public static int getTinyVoiceOffset() {
        // The offset is the default panel width only in the tiny voice state with sensitive words
        // enabled; otherwise it is 0.
        if (InputCoreManager.imeService.getCurentState() == InputCoreManager.imeService
                .getTinyVoiceFloatCandState()
                && GameKeyboardManager.getInstance().getSensitiveWordsEnabled()) {
            return GameCorpusController.getDefaultPanelWidth();
        }
        return 0;
    }

    /** Switches float mode on or off in the settings (the service reloads them after). */
    public static void setFloatEnabled(boolean enabled) {
        PrefsHolder.settings.putBoolean(PreferenceKeys.getInstance().getKey(200), enabled).apply();
    }

    /**
     * Last package passed to onPackageStarted; null before the first call.
     */
    private static String currentPackage;

    /** The editor of another app started: the float position of the app may differ. */
    public static void onPackageStarted(String packageName) {
        // A null or unchanged package keeps the current state. A new one replaces it with a
        // default position, which drops any tiny voice or game position.
        if (packageName != null && !packageName.equals(currentPackage)) {
            currentPackage = packageName;
            displayState = new DefaultFloatPosition();
            syncAlpha();
        }
    }
}
