package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;

import com.baidu.input_heisha.ImeService;

/**
 * What a key map needs from the rest of the program while it loads and draws: the screen and
 * keyboard geometry (display), the typing state (inputState), the skin's settings (skinConfig)
 * and the place that follows and measures loading (skinMonitor).
 */
public final class Services {
    private static final Display DISPLAY = new Display();
    private static final InputStateView INPUT_STATE = new InputStateView();
    private static final SkinConfig SKIN_CONFIG = new SkinConfig();
    private static final SkinMonitor SKIN_MONITOR = new SkinMonitor();

    private Services() {
    }

    public static Context getContext() {
        return AppContext.getApplication();
    }

    public static Display display() {
        return DISPLAY;
    }

    public static InputStateView inputState() {
        return INPUT_STATE;
    }

    public static SkinConfig skinConfig() {
        return SKIN_CONFIG;
    }

    public static SkinMonitor skinMonitor() {
        return SKIN_MONITOR;
    }

    /** Screen and keyboard geometry, from the program's global state. */
    public static final class Display {
        /** Style level of the keyboard background: 0 the skin's own, above 0 a custom style. */
        private byte styleLevel;

        public float getDensity() {
            return AppContext.density > 0 ? AppContext.density : 1f;
        }

        /** The skin's length scale (the base scale of keys). */
        public float getLengthScale() {
            return AppContext.baseScale > 0 ? AppContext.baseScale : getDensity();
        }

        /** Keyboard width in percent of the screen while floating. */
        public int getFloatingScale() {
            return ImeGlobals.widthPercent;
        }

        /** Keyboard width in percent of the screen in one-handed mode. */
        public int getOneHandedScale() {
            return ImeGlobals.widthPercent;
        }

        public int getKeyboardLeft() {
            return AppContext.keyboardLeft;
        }

        public int getKeyboardRight() {
            return AppContext.keyboardRight > AppContext.keyboardLeft ? AppContext.keyboardRight
                    : AppContext.keyboardLeft + getKeyboardWidth();
        }

        public int getKeyboardWidth() {
            if (AppContext.keyboardRight > AppContext.keyboardLeft) {
                return AppContext.keyboardRight - AppContext.keyboardLeft;
            }
            if (AppContext.keyboardWidth > 0) {
                return AppContext.keyboardWidth;
            }
            if (AppContext.displayWidth > 0) {
                return AppContext.displayWidth;
            }
            Context context = getContext();
            return context == null ? ImeEnv.screenWidth : context.getResources().getDisplayMetrics().widthPixels;
        }

        public byte getStyleLevel() {
            return styleLevel;
        }

        public void setStyleLevel(byte level) {
            styleLevel = level;
        }

        public boolean isFloating() {
            return AppContext.isFloatMode();
        }

        public boolean isLargeLayout() {
            return ImeEnv.isTablet;
        }

        public boolean isNightMode() {
            return ImeSettings.nightMode;
        }

        public boolean isOneHanded() {
            return InputCoreManager.oneHandMode;
        }

        public boolean isPortrait() {
            return ImeEnv.isPortrait;
        }

        /** Whether skin paths ignore the replaceable path table (only with no table set). */
        public boolean skipPathEntries() {
            return false;
        }
    }

    /** The typing state the labels of keys follow (shift, caps, language, mode). */
    public static final class InputStateView {
        private Canvas sharedCanvas;

        /** Input state flag n (1 shift, 2 caps lock, ...), as AppContext.flagBoolArray keeps them. */
        public boolean hasState(short n) {
            boolean[] flags = AppContext.flagBoolArray;
            return flags != null && n >= 0 && n < flags.length && flags[n];
        }

        public byte getLanguage() {
            InputState state = currentState();
            return state == null ? 0 : state.inputLang;
        }

        public byte getInputMode() {
            InputState state = currentState();
            return state == null ? 0 : state.getType();
        }

        /** A canvas reused for painting the panel bitmap; null lets the caller make one. */
        public Canvas getSharedCanvas() {
            return sharedCanvas;
        }

        private static InputState currentState() {
            ImeService ime = AppContext.imeService;
            return ime == null ? null : ime.imeState;
        }
    }

    /** Settings of the loaded skin. */
    public static final class SkinConfig {
        private boolean keyCountHeader;
        private boolean extraRow;
        private float extraRowRatio;
        private float scaleFactor = 1f;

        /** Whether the panel block declares the key counts (otherwise they are counted). */
        public boolean hasKeyCountHeader() {
            return keyCountHeader;
        }

        public boolean hasExtraRow() {
            return extraRow;
        }

        public float getExtraRowRatio() {
            return extraRowRatio;
        }

        public void setExtraRow(boolean extraRow, float ratio) {
            this.extraRow = extraRow;
            this.extraRowRatio = ratio;
        }

        public void setScaleFactor(float scaleFactor) {
            this.scaleFactor = scaleFactor;
        }

        public float getScaleFactor() {
            return scaleFactor;
        }

        /** Drops the style state so that the style sheet is read afresh. */
        public void resetStyle(boolean force) {
            keyCountHeader = false;
            extraRow = false;
            extraRowRatio = 0f;
            scaleFactor = 1f;
            if (force) {
                ColorEntry.resetAll();
            }
        }
    }

    /** Follows the loading of key maps and measures them against the keyboard. */
    public static final class SkinMonitor {
        private static final String TAG = "KeyMapSkin";

        public void onLoadStart(byte skinId, String path) {
            Log.d(TAG, "load map " + skinId + " from " + path);
        }

        public void onLoaded(byte skinId, KeyMapSkin skin) {
            Log.d(TAG, "loaded map " + skinId);
        }

        public void onCssLoadStart() {
        }

        public void onCssLoadEnd() {
        }

        public void reportError(int code, String cause, Exception e) {
            Log.e(TAG, code + ": " + cause);
        }

        public void reportWarning(int code, String cause, Exception e) {
            Log.w(TAG, code + ": " + cause);
        }

        /**
         * Scales a map of the given panel width to the keyboard laid out by SkinMapManager; maxWidth
         * is the scaled panel height.
         */
        public void computeMetrics(KeyMapSkin skin, byte skinId, int width, StyleSheet sheet,
                                   KeyMapSkin.LayoutMetrics metrics) {
            SkinMapManager.computeMetrics(skin, skinId, width, sheet, metrics);
        }
    }
}
