package com.baidu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J9: turning long voice on in the keyboard's voice settings panel is saved when it closes. */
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
}
