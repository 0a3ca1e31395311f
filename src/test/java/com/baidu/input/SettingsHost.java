package com.baidu.input;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.AppContext;
import com.baidu.PrefsHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;

/** The host's part before a settings screen opens: the keyboard enabled and made the default. */
public final class SettingsHost {
    private SettingsHost() {
    }

    /**
     * Each test has a new Application, as a new process would: the preference store opened on an
     * earlier test's one and the keyboard service an earlier test left are dropped.
     */
    public static void newProcess() {
        ReflectionHelpers.setField(PrefsHolder.prefs, "main", null);
        ReflectionHelpers.setField(PrefsHolder.prefs, "log", null);
        AppContext.imeService = null;
    }

    public static void enableKeyboard() {
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        InputMethodInfo ime = new InputMethodInfo("com.baidu.input_heisha",
                "com.baidu.input_heisha.ImeService", "ime", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(ime));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS,
                "com.baidu.input_heisha/.ImeService");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.baidu.input_heisha/.ImeService");
    }

    /** A tap on the row titled title (in the screen or one of its categories); the screen it starts. */
    public static Intent tapRow(PreferenceActivity screen, String title) {
        Preference row = find(screen.getPreferenceScreen(), title);
        if (row == null) {
            throw new AssertionError("no row " + title);
        }
        ReflectionHelpers.callInstanceMethod(Preference.class, row, "performClick",
                ClassParameter.from(android.preference.PreferenceScreen.class, screen.getPreferenceScreen()));
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Preference find(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            Preference found = p instanceof PreferenceGroup ? find((PreferenceGroup) p, title) : null;
            if (found != null || title.equals(String.valueOf(p.getTitle()))) {
                return found != null ? found : p;
            }
        }
        return null;
    }

    /** Settings, then the sub-screens through the rows titled path. */
    public static ImeSubConfigActivity openSettings(String... path) {
        PreferenceActivity screen = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        for (String title : path) {
            screen = Robolectric.buildActivity(ImeSubConfigActivity.class, tapRow(screen, title)).setup().get();
        }
        return (ImeSubConfigActivity) screen;
    }
}
