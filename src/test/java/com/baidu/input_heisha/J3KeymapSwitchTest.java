package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.CandidateItem;
import com.baidu.KeyMapKeyboard;
import com.baidu.KeyboardPanel;
import com.baidu.UppercaseInputMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

/** J3: the input type picked (ImeService.switchKeymapByOptionId) brings its soft keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class J3KeymapSwitchTest {

    private ImeService ime;
    private EditText editor;

    @Test
    public void englishThenPinyinAgain() {
        showKeyboard();
        // Option 1 is English: its keyboard replaces the pinyin one.
        ime.switchKeymapByOptionId((byte) 1);
        ShadowLooper.idleMainLooper();
        assertEquals(UppercaseInputMode.class, ime.softKeyboardView.currentPanel.getClass());
        type("ok");
        assertEquals("ok", editor.getText().toString());

        // Option 0 is pinyin again: the English text is committed as typed, and the 26-key
        // pinyin keyboard composes what is touched after it.
        ime.switchKeymapByOptionId((byte) 0);
        ShadowLooper.idleMainLooper();
        assertEquals(KeyMapKeyboard.class, ime.softKeyboardView.currentPanel.getClass());
        type("ni");
        assertEquals("okni", editor.getText().toString());
        assertEquals(2, BaseInputConnection.getComposingSpanStart(editor.getText()));
    }

    private void showKeyboard() {
        Application application = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        ime = Robolectric.buildService(ImeService.class).create().get();
        Binder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        editor = new EditText(application);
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
    }

    private void type(String letters) {
        View keyboard = ime.softKeyboardView.getHostView();
        for (char c : letters.toCharArray()) {
            Rect rect = keyRect(ime.softKeyboardView.currentPanel, c);
            long time = SystemClock.uptimeMillis();
            keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
            ime.imeController.waitForLoader();
            ShadowLooper.idleMainLooper();
        }
    }

    private static Rect keyRect(KeyboardPanel panel, char c) {
        for (CandidateItem key : panel.candidates) {
            if (key != null && (key.mainCode == c || key.mainCode == Character.toUpperCase(c))) {
                return key.bounds;
            }
        }
        throw new AssertionError("no key " + c);
    }
}
