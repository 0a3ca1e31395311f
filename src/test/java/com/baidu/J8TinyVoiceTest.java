package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input_heisha.ImeService;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * J8: the bar's tiny-voice key switches the keyboard to voice-first mode (panel 21); holding its
 * voice key records, and letting go commits what was said.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keyshidden-nokeys") // a phone without a hardware keyboard: the soft keyboard shows
public class J8TinyVoiceTest {

    @After
    public void clear() {
        System.clearProperty("speech.input");
    }

    @Test
    public void tinyVoiceKeyOpensVoicePanelAndCommits() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        // What the user will say (the speech stand-in recognises it).
        System.setProperty("speech.input", "明天见");
        // The host is a phone without a hardware keyboard.
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        // The system hands the IME its window token, then shows its window on the editor.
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
        ShadowLooper.idleMainLooper();
        assertFalse(ime.isTinyVoiceOn());

        // The candidate bar's tiny-voice key (983044) does this.
        ime.clickTinyVoice(true);
        ShadowLooper.idleMainLooper();
        assertTrue(ime.isTinyVoiceOn());
        assertTrue(ime.softKeyboardView.currentPanel instanceof KeymapPanel);
        KeymapPanel panel = (KeymapPanel) ime.softKeyboardView.currentPanel;
        Rect voiceKey = panel.bottomRect;
        assertFalse(voiceKey.isEmpty());
        panel.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, voiceKey.exactCenterX(), voiceKey.exactCenterY(), 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        panel.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, voiceKey.exactCenterX(), voiceKey.exactCenterY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("明天见", editor.getText().toString());
    }
}
