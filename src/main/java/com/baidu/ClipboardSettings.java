package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The clipboard settings: whether copies are captured, and how many records are kept.
 */
public final class ClipboardSettings {
    private static final String PREFS = "clipboard";
    private static final ClipboardSettings INSTANCE = new ClipboardSettings();
    /** Records kept when the user has not chosen a number. */
    private static final int DEFAULT_NUMBER = 20;

    private ClipboardSettings() {
    }

    public static ClipboardSettings getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = InputCoreManager.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isClipboardEnabled() {
        SharedPreferences p = prefs();
        return p == null || p.getBoolean("enabled", true);
    }

    public void setClipboardEnabled(boolean enabled) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putBoolean("enabled", enabled).apply();
        }
    }

    public int getCurrentNumber() {
        SharedPreferences p = prefs();
        return p == null ? DEFAULT_NUMBER : p.getInt("number", DEFAULT_NUMBER);
    }

    public void setCurrentNumber(int number) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putInt("number", number).apply();
        }
    }
}
