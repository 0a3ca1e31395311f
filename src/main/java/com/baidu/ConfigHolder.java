package com.baidu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Switches of the keyboard's look and behaviour that several parts read: the keyboard mode (2
 * while the game keyboard is on), the candidate and highlight modes, theme switches, and whether
 * a guide popup may be shown now. The settings screens and the theme code change them.
 */
public class ConfigHolder {
    /** The cloud config switches: enabled, paused, use the system colours. */
    public static class Config {
        public boolean enabled;
        public boolean paused;
        public boolean useSystemColor;

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isPaused() {
            return paused;
        }

        public boolean isUseSystemColor() {
            return useSystemColor;
        }
    }

    /** The layout: plain (no decorations, so plain icon sets fit it). */
    public static class Layout {
        public boolean plainLayout;

        public boolean isPlainLayout() {
            return plainLayout;
        }
    }

    /** A switch with a dark variant (theme colours of the default and dark skins). */
    public static class Settings {
        private boolean enabled;
        private boolean dark;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isDark() {
            return dark;
        }

        public void setDark(boolean dark) {
            this.dark = dark;
        }
    }

    private static final ConfigHolder INSTANCE = new ConfigHolder();
    public static Config config = new Config();
    private static final Layout layout = new Layout();
    private static final Settings settings = new Settings();
    private static final Settings settings2 = new Settings();

    /** Set when the skin must be read again at the next show. */
    public boolean forceReload;
    private int candidateMode;
    private int highlightState;
    private boolean themeLocked;
    private boolean bottomOffset;
    private boolean darkThemeEnabled;
    private boolean pendingFeature;
    private boolean optionEnabled;
    private boolean defaultPenColor = true;
    private int popupsShown;
    private View.OnTouchListener touchListener;

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    public static Config getConfig() {
        return config;
    }

    public static Layout getLayout() {
        return layout;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static Settings getSettings2() {
        return settings2;
    }

    /** 2 while the game keyboard is on, 1 otherwise. */
    public int getMode() {
        return GameKeyboardManager.getInstance().isGameKeyboardActive() ? 2 : 1;
    }

    public int getCandidateMode() {
        return candidateMode;
    }

    public void setCandidateMode(int mode) {
        candidateMode = mode;
    }

    public int getHighlightState() {
        return highlightState;
    }

    public void setHighlightState(int state) {
        highlightState = state;
    }

    public boolean isThemeLocked() {
        return themeLocked;
    }

    public void setThemeLocked(boolean locked) {
        themeLocked = locked;
    }

    public boolean needsBottomOffset() {
        return bottomOffset;
    }

    public void setBottomOffset(boolean offset) {
        bottomOffset = offset;
    }

    /** The dark skin follows the system's dark mode. */
    public boolean isDarkThemeEnabled() {
        return darkThemeEnabled;
    }

    public void setDarkThemeEnabled(boolean enabled) {
        darkThemeEnabled = enabled;
    }

    public boolean hasPendingFeature() {
        return pendingFeature;
    }

    public void setPendingFeature(boolean pending) {
        pendingFeature = pending;
    }

    public boolean isOptionEnabled() {
        return optionEnabled;
    }

    public void setOptionEnabled(boolean enabled) {
        optionEnabled = enabled;
    }

    public boolean usesDefaultPenColor() {
        return defaultPenColor;
    }

    public void setDefaultPenColor(boolean useDefault) {
        defaultPenColor = useDefault;
    }

    public boolean isSkinEnabled() {
        return SkinManager.getInstance().isSkinEnabled();
    }

    public boolean isDefaultSkin() {
        return SkinManager.getInstance().isDefaultSkin();
    }

    /** A guide may be shown: no popup is showing. */
    public synchronized boolean isReady() {
        return popupsShown == 0;
    }

    public synchronized void onPopupShown() {
        popupsShown++;
    }

    public synchronized void onPopupHidden() {
        if (popupsShown > 0) {
            popupsShown--;
        }
    }

    /** Hands the handwriting view's touches to the listener set (a guide watching them). */
    public void forwardTouchEvent(MotionEvent event) {
        View.OnTouchListener listener = touchListener;
        if (listener != null) {
            listener.onTouch(null, event);
        }
    }

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }
}
