package com.baidu.input;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.AppContext;
import com.baidu.PrefsHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The host's part before a settings screen opens: the keyboard enabled and made the default. */
final class SettingsHost {
    private SettingsHost() {
    }

    /**
     * Each test has a new Application, as a new process would: the preference store opened on an
     * earlier test's one and the keyboard service an earlier test left are dropped.
     */
    static void newProcess() {
        ReflectionHelpers.setField(PrefsHolder.prefs, "main", null);
        ReflectionHelpers.setField(PrefsHolder.prefs, "log", null);
        AppContext.imeService = null;
    }

    static void enableKeyboard() {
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
}
