package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.AppContext;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** "reset to defaults" (ImeUpdateActivity type 14) confirmed puts a changed setting back to its default. */
@RunWith(RobolectricTestRunner.class)
public class ResetDefaultsTest {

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

    @Test
    public void clearingAllDataClearsTheUserWords() throws Exception {
        SettingsHost.enableKeyboard();
        Robolectric.buildService(ImeService.class).create();
        synchronized (AppContext.inputCore) {
            assertEquals(0, AppContext.inputCore.PlAdjustCnWordbyUni("风和日丽", "feng'he'ri'li", 0));
            assertEquals(1, AppContext.inputCore.PlFindUsWord("", 1));
        }
        Intent clear = SettingsHost.tapRow(SettingsHost.openSettings("词库设置", "本地词库管理"), "清空全部用户数据");
        ImeUpdateActivity activity = Robolectric.buildActivity(ImeUpdateActivity.class, clear).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // "no" keeps them
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        synchronized (AppContext.inputCore) {
            assertEquals(1, AppContext.inputCore.PlFindUsWord("", 1));
        }
        activity = Robolectric.buildActivity(ImeUpdateActivity.class, clear).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        synchronized (AppContext.inputCore) {
            assertEquals(0, AppContext.inputCore.PlFindUsWord("", 1));
        }
    }
}
