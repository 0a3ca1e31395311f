package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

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
 * Turning long voice on in the keyboard's voice settings panel is saved when it closes; the
 * voice panel's language key opens the language picker with the shipped modes.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSettingsTest {

    @After
    public void clear() {
        // The preference store is shared by the tests of this JVM: long voice back to its default.
        PrefsHolder.prefs.putBooleanAt(280, false);
        PrefsHolder.prefs.apply();
    }

    @Test
    public void longVoiceSwitchIsSavedOnClose() {
        Application application = RuntimeEnvironment.getApplication();
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(application);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onCreateInputView();
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();

        clear(); // long voice starts at its default, off
        VoiceSettingDialog panel = new VoiceSettingDialog(ime.softKeyboardView.getView().getContext());
        CompoundButton longVoice = panel.findViewById(R.id.checkbox_long_voice);
        assertTrue(longVoice.isEnabled());
        assertFalse(longVoice.isChecked());
        assertFalse(AsrConfig.isAsrAvailable());

        longVoice.performClick();
        panel.findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(AsrConfig.isAsrAvailable());
    }

    @Test
    @Config(qualifiers = "keyshidden-nokeys")
    public void languageKeyOfTheVoicePanelPicksARecognitionLanguage() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        // A phone without a hardware keyboard.
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        // The system gives the keyboard its window and shows it on a text field.
        Binder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, new EditText(application).onCreateInputConnection(info)),
                ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        ime.clickTinyVoice(true);
        ShadowLooper.idleMainLooper();

        // The voice panel's language key (next to its settings key) is tapped.
        KeymapPanel panel = (KeymapPanel) ime.softKeyboardView.currentPanel;
        for (CandidateItem key : panel.candidates) {
            if (key != null && key.code == 0xF0085) {
                panel.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, key.bounds.centerX(), key.bounds.centerY(), 0));
                panel.onInterceptTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, key.bounds.centerX(), key.bounds.centerY(), 0));
            }
        }
        ShadowLooper.idleMainLooper();
        View picker = shadowOf(application).getLatestPopupWindow().getContentView();
        picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 1080, 1920);
        ViewGroup list = picker.findViewById(R.id.language_list);
        // The built-in Mandarin and the modes the app ships; a tap on English picks it.
        assertEquals(5, list.getChildCount());
        list.getChildAt(2).performClick();
        assertEquals(2, DictCleaner.getInstance().getLanguagePosition());
        DictCleaner.getInstance().setLanguage(0);
    }
}
