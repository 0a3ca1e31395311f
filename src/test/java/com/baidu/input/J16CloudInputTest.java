package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.AppContext;
import com.baidu.CloudController;
import com.baidu.ImeSettings;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * J16: cloud input is turned on from the settings' cloud page; on a fresh install the first-run
 * consent comes first, and the keyboard then has cloud input on.
 */
@RunWith(RobolectricTestRunner.class)
public class J16CloudInputTest {

    @Before
    public void newProcess() {
        SettingsHost.enableKeyboard();
    }

    @Test
    public void cloudInputTurnedOnAfterConsent() {
        ImeMainConfigActivity main = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        // A fresh install: consent not given yet.
        AppContext.coreSettings.setByteOption(1802, 0);
        click(main.getPreferenceScreen(), main.findPreference(PreferenceKeys.getInstance().getKey(6)));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertNotNull(page);
        ImeSubConfigActivity cloudPage = Robolectric.buildActivity(ImeSubConfigActivity.class, page).setup().get();
        String key = PreferenceKeys.getInstance().getKey(43);
        ListPreference mode = (ListPreference) cloudPage.findPreference(key);
        assertNotNull(mode);

        // The person picks "always" (2) in the option's list.
        mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "2");
        assertFalse("2".equals(mode.getValue()));
        // The first-run consent is asked over the page.
        AlertDialog dialog = AppContext.dialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(cloudPage).getString(key, null));
        // The keyboard starts on a text field.
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, new EditText(cloudPage).onCreateInputConnection(info)),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        assertEquals(2, ImeSettings.cloudInputMode);
        assertTrue(CloudController.isEnabled());
    }

    private static void click(PreferenceScreen screen, Preference pref) {
        // What a tap on the preference's row does.
        ReflectionHelpers.callInstanceMethod(Preference.class, pref, "performClick",
                ClassParameter.from(PreferenceScreen.class, screen));
    }
}
