/*
 * Holds, as one shared instance, the values the input logic reads on each keystroke: the user's
 * settings, the current editor's attributes and the locale. Every accessor takes the instance
 * lock, so a value set on one thread is seen by the next reader.
 */
package com.baidu.facemoji.input.settings;

import android.content.Context;

import com.baidu.facemoji.input.InputAttributes;

import java.util.Locale;

/** The settings the Latin logic reads: the user's choices, the editor's attributes, the locale. */
public final class InputSettings {
    private static final InputSettings INSTANCE = new InputSettings();
    /**
     * A code point in this string makes onCodeInput treat it as a separator that may auto-correct;
     * digits and the hyphen are not in it.
     */
    private static final String DEFAULT_WORD_SEPARATORS = " \n\t.,;:!?()[]{}<>\"/\\|@#$%^&*+=~";

    /**
     * All options are on until init supplies settings.
     */
    private UserSettings mUserSettings = UserSettings.getDefault();
    /**
     * Null until an editor's attributes are set; InputLogic then allows suggestions but returns no
     * auto-caps.
     */
    private InputAttributes mInputAttributes;
    private Locale mLocale = Locale.ENGLISH;

    private InputSettings() {
    }

    public static InputSettings getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, Locale locale, UserSettings userSettings) {
        // A null userSettings keeps the ones already in place.
        if (userSettings != null) {
            mUserSettings = userSettings;
        }
        loadInputConfigValues(context, locale);
    }

    /** Loads the values that depend on the locale. */
    public synchronized void loadInputConfigValues(Context context, Locale locale) {
        // Only the locale is stored, and a null locale keeps the previous one, English at first.
        if (locale != null) {
            mLocale = locale;
        }
    }

    public synchronized void setInputAttributes(InputAttributes inputAttributes) {
        mInputAttributes = inputAttributes;
    }

    public synchronized InputAttributes getInputAttributes() {
        return mInputAttributes;
    }

    public synchronized UserSettings getUserSettings() {
        return mUserSettings;
    }

    public synchronized Locale getLocale() {
        return mLocale;
    }

    public synchronized boolean isWordSeparator(int codePoint) {
        // indexOf takes a code point, so a supplementary code point is compared whole.
        return DEFAULT_WORD_SEPARATORS.indexOf(codePoint) >= 0;
    }
}
