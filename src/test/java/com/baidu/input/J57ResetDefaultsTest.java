package com.baidu.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.input.pub.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J57: "reset to defaults" (ImeUpdateActivity type 14) confirmed puts a changed setting back to its default. */
@RunWith(RobolectricTestRunner.class)
public class J57ResetDefaultsTest {

    @Test
    public void confirmedResetRestoresChangedSetting() {
        SettingsHost.newProcess();
        String key = PreferenceKeys.getInstance().getKey(40);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putBoolean(key, false).commit();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeUpdateActivity.class)
                .putExtra("type", (byte) 14);
        ImeUpdateActivity activity = Robolectric.buildActivity(ImeUpdateActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(prefs.getBoolean(key, false));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean(key, false));
        assertTrue(activity.isFinishing());
    }
}
