package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.baidu.AppContext;
import com.baidu.ImeSettings;
import com.baidu.PathManager;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input_heisha.ImeService;
import com.baidu.input.pub.PreferenceKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


/** The main settings screen, one of its sub-screens, and an option saved and used. */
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

    /** On the ROM this edition is built into, in Chinese, the settings screen opens. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void settingsOpenOnTargetRomInChinese() {
        ShadowBuild.setManufacturer("heisha");
        ReflectionHelpers.setStaticField(RomUtil.class, "targetRom", null);
        try {
            SettingsHost.enableKeyboard();
            ImeMainConfigActivity main = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
            assertFalse(main.isFinishing());
            assertNotNull(main.findPreference(PreferenceKeys.getInstance().getKey(2)));
        } finally {
            ReflectionHelpers.setStaticField(RomUtil.class, "targetRom", null);
        }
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

    @Test
    public void rowsRunTheActionTheyName() throws Exception {
        SettingsHost.enableKeyboard();
        // the phone's storage folder the exports go to
        new File(Environment.getExternalStorageDirectory(), "baidu/ime").mkdirs();
        Robolectric.buildService(ImeService.class).create();
        // what the user's acceptance on the first-run consent screen (code 37) sets
        AppContext.updateImeEnabled(RuntimeEnvironment.getApplication(), true, true);
        synchronized (AppContext.inputCore) {
            assertEquals(0, AppContext.inputCore.PlAdjustCnWordbyUni("春暖花开", "chun'nuan'hua'kai", 0));
        }
        ImeSubConfigActivity ciku = SettingsHost.openSettings("词库设置");
        String[] rows = {"检查更新", "恢复默认设置", "检查词库更新"};
        byte[] types = {1, 14, 3};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(types[i], SettingsHost.tapRow(ciku, rows[i]).getByteExtra("type", (byte) 0));
        }
        assertEquals(15, SettingsHost.tapRow(SettingsHost.openSettings("帮助与关于"), "同步词库")
                .getByteExtra("type", (byte) 0));

        ImeSubConfigActivity local = SettingsHost.openSettings("词库设置", "本地词库管理");
        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsHost.tapRow(local, "导出用户词")).setup();
        AlertDialog done = null;
        for (int i = 0; i < 200 && ((done = ShadowAlertDialog.getLatestAlertDialog()) == null
                || done instanceof android.app.ProgressDialog); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("中文用户词：已导出\n英文用户词：已导出", shadowOf(done).getMessage().toString());
        File exported = new File(PathManager.getInstance().getGlobalExternalPath("ch3.txt"));
        assertTrue(new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8).contains("春暖花开"));
    }
}
