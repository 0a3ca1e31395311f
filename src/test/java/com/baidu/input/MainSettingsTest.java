package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.baidu.AppContext;
import com.baidu.ImeSettings;
import com.baidu.input.pub.PreferenceKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;


/** J44: the main settings screen, one of its sub-screens, and an option saved and used. */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

    @Before
    public void newProcess() {
        SettingsHost.newProcess();
    }

    private static void click(PreferenceScreen screen, Preference pref) {
        // What a tap on the preference's row does.
        ReflectionHelpers.callInstanceMethod(Preference.class, pref, "performClick",
                ClassParameter.from(PreferenceScreen.class, screen));
    }

    @Test
    public void keyboardPageOptionIsSavedAndUsed() {
        SettingsHost.enableKeyboard();
        ImeMainConfigActivity main = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        assertFalse(main.isFinishing());
        PreferenceScreen root = main.getPreferenceScreen();
        assertNotNull(root);
        Preference keyboardPage = main.findPreference(PreferenceKeys.getInstance().getKey(2));
        assertNotNull(keyboardPage);

        click(root, keyboardPage);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImeSubConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getByteExtra("settype", (byte) -1));

        ImeSubConfigActivity sub = Robolectric.buildActivity(ImeSubConfigActivity.class, next).setup().get();
        String key = PreferenceKeys.getInstance().getKey(40);
        CheckBoxPreference mixed = (CheckBoxPreference) sub.findPreference(key);
        assertNotNull(mixed);
        boolean before = mixed.isChecked();

        click(sub.getPreferenceScreen(), mixed);
        assertEquals(!before, mixed.isChecked());
        assertEquals(!before, PreferenceManager.getDefaultSharedPreferences(sub).getBoolean(key, before));
        // The click reloads the settings; the engine configuration reads the option.
        assertEquals(!before, ImeSettings.englishword);
        AppContext.updateCoreConfig(false, true);
        assertEquals(before ? 0 : 1, AppContext.core[16]);
    }

    @Test
    public void keyboardNotEnabledOpensGuide() {
        ImeMainConfigActivity main = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImeGuiderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(48424, next.getIntExtra("key", 0));
    }
}
