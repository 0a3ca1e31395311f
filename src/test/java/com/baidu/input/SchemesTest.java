package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import com.baidu.ImeSettings;
import com.baidu.InputCoreManager;
import com.baidu.KbMiscKeyboard;
import com.baidu.KeyboardPanel;
import com.baidu.PluginState;
import com.baidu.PrefsHolder;
import com.baidu.ZhuyinPluginManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The wubi mode chosen on the advanced settings page is saved and the engine reloaded with it;
 * the wubi keyboard hands its keys to the engine, which composes them.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemesTest {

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

    @Test
    @Config(qualifiers = "keyshidden-nokeys")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wubiKeysReachTheEngine() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        ImeService ime = kb.ime;
        EditText editor = kb.editor;

        // Option 3 of the input type picker (KeymapSelectView's wubi button) is wubi.
        ime.switchKeymapByOptionId((byte) 3);
        ShadowLooper.idleMainLooper();
        assertEquals(35, ime.imeState.type);

        // Touched wubi keys go to the engine; the editor composes what it shows for them and
        // the bar holds its candidates (the stand-in has no wubi table: the keys as typed).
        kb.type("ggll");
        assertEquals(InputCoreManager.inputCore.PlGetShow(0, null), editor.getText().toString());
        assertEquals("ggll", editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(editor.getText()));
        CoreString first = new CoreString();
        InputCoreManager.inputCore.PlGetStr(first, 0, 0);
        assertTrue(ime.candidateView.candidateList.getCandidateCount() > 0);
        assertEquals(first.value, ime.candidateView.candidateList.getCellData(0).value);
    }

    @Test
    @Config(qualifiers = "keyshidden-nokeys")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void strokeKeysReachTheEngine() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        ImeService ime = kb.ime;
        EditText editor = kb.editor;

        // Option 4 of the input type picker (KeymapSelectView's stroke button) is stroke.
        ime.switchKeymapByOptionId((byte) 4);
        ShadowLooper.idleMainLooper();
        assertEquals(34, ime.imeState.type);

        // The panel holds the five stroke keys; touching two composes what the engine shows.
        for (char stroke : "\u4e00\u4e28\u4e3f\u4e36\u4e5b".toCharArray()) {
            assertNotNull(KbMiscKeyboard.keyRect(ime.softKeyboardView.currentPanel, stroke));
        }
        kb.type("\u4e00\u4e28");
        assertEquals(InputCoreManager.inputCore.PlGetShow(0, null), editor.getText().toString());
        assertEquals("12", editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(editor.getText()));
    }

    @Test
    @Config(qualifiers = "keyshidden-nokeys")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zhuyinAndCangjieKeysShowTheBar() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        ImeService ime = kb.ime;
        // Options 6 and 7 of the input type picker are zhuyin and cangjie; a key of each (ㄅ, 日).
        String[] keys = {"\u3105", "\u65e5"};
        for (int i = 0; i < 2; i++) {
            ime.switchKeymapByOptionId((byte) (6 + i));
            ShadowLooper.idleMainLooper();
            kb.type(keys[i]);
            // The bar holds the engine's candidates; the space bar commits the composition.
            CoreString first = new CoreString();
            InputCoreManager.inputCore.PlGetStr(first, 0, 0);
            assertEquals(first.value, ime.candidateView.candidateList.getCellData(0).value);
            KeyboardPanel panel = ime.softKeyboardView.currentPanel;
            kb.tap(ime.softKeyboardView.getHostView(), panel.candidates[panel.findKeyIndex((byte) 2, 0xF0026)].bounds);
            assertEquals(-1, BaseInputConnection.getComposingSpanStart(kb.editor.getText()));
        }
        assertEquals("1a", kb.editor.getText().toString());
    }

    @Test
    @Config(qualifiers = "keyshidden-nokeys")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void doublePinyinComposesThePinyinItSpells() {
        // Double pinyin is switched on and its first scheme (Microsoft) chosen in the settings.
        SettingsHost.enableKeyboard();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeSubConfigActivity.class)
                .putExtra("settype", (byte) 7);
        ImeSubConfigActivity sub = Robolectric.buildActivity(ImeSubConfigActivity.class, intent).setup().get();
        for (String key : new String[]{"shuangpin", "sp_letter_type"}) {
            ReflectionHelpers.callInstanceMethod(Preference.class, sub.findPreference(key), "performClick",
                    ClassParameter.from(PreferenceScreen.class, sub.getPreferenceScreen()));
        }
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);

        // n-i h-k spell ni hao: the editor composes the pinyin.
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        kb.type("nihk");
        assertEquals("nihao", kb.editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(kb.editor.getText()));
    }

    @Test
    public void cangjieVersionIsReadBackForCangjie() {
        KbMiscKeyboard.start();
        // The server's cangjie version (plugin 7) is stored, then the plugin states are refreshed.
        ZhuyinPluginManager plugins = ZhuyinPluginManager.getInstance();
        plugins.saveState(7, 20130822);
        plugins.refreshStates();
        PluginState cangjie = ReflectionHelpers.<PluginState[]>getField(plugins, "states")[1];
        assertEquals(plugins.getDataVersion(7) > 0 ? 4 : 1, cangjie.getState());
    }
}
