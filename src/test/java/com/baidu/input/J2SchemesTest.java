package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.CandidateItem;
import com.baidu.ImeSettings;
import com.baidu.InputCoreManager;
import com.baidu.KeyboardPanel;
import com.baidu.PrefsHolder;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input_heisha.ImeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

/**
 * J2: the wubi mode chosen on the advanced settings page is saved and the engine reloaded with it;
 * the wubi keyboard hands its keys to the engine, which composes them.
 */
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

    @Test
    @Config(qualifiers = "keyshidden-nokeys")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wubiKeysReachTheEngine() {
        Application application = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        Binder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        EditText editor = new EditText(application);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.showWindow(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Option 3 of the input type picker (KeymapSelectView's wubi button) is wubi.
        ime.switchKeymapByOptionId((byte) 3);
        ShadowLooper.idleMainLooper();
        assertEquals(35, ime.imeState.type);

        // Touched wubi keys go to the engine; the editor composes what it shows for them and
        // the bar holds its candidates (the stand-in has no wubi table: the keys as typed).
        View keyboard = ime.softKeyboardView.getHostView();
        for (char c : "ggll".toCharArray()) {
            Rect rect = keyRect(ime.softKeyboardView.currentPanel, c);
            long time = SystemClock.uptimeMillis();
            keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
            ime.imeController.waitForLoader();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(InputCoreManager.inputCore.PlGetShow(0, null), editor.getText().toString());
        assertEquals("ggll", editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(editor.getText()));
        CoreString first = new CoreString();
        InputCoreManager.inputCore.PlGetStr(first, 0, 0);
        assertTrue(ime.candidateView.candidateList.getCandidateCount() > 0);
        assertEquals(first.value, ime.candidateView.candidateList.getCellData(0).value);
    }

    private static Rect keyRect(KeyboardPanel panel, char c) {
        for (CandidateItem key : panel.candidates) {
            if (key != null && key.mainCode == c) {
                return key.bounds;
            }
        }
        throw new AssertionError("no key " + c);
    }
}
