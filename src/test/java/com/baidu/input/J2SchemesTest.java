package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.baidu.ImeSettings;
import com.baidu.InputCoreManager;
import com.baidu.PrefsHolder;
import com.baidu.input.pub.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J2: the wubi mode chosen on the advanced settings page is saved and the engine reloaded with it. */
@RunWith(RobolectricTestRunner.class)
public class J2SchemesTest {

    @Test
    public void wubiModeIsSaved() {
        SettingsHost.enableKeyboard();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeSubConfigActivity.class)
                .putExtra("settype", (byte) 7);
        ImeSubConfigActivity sub = Robolectric.buildActivity(ImeSubConfigActivity.class, intent).setup().get();
        String key = PreferenceKeys.getInstance().getKey(97);
        Preference pref = sub.findPreference(key);
        ReflectionHelpers.callInstanceMethod(Preference.class, pref, "performClick",
                ClassParameter.from(PreferenceScreen.class, sub.getPreferenceScreen()));
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(choice.isShowing());

        // 1: wubi and pinyin mixed.
        shadowOf(choice).clickOnItem(1);
        assertEquals(1, PrefsHolder.prefs.getInt(key, 0));
        assertEquals(1, ImeSettings.wbMode);
        assertNotNull(InputCoreManager.inputCore);
        String mixed = sub.getResources().getStringArray(com.baidu.input_heisha.R.array.ARRAY_WB_MODE)[1];
        assertTrue(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()
                .contains(mixed));
    }
}
