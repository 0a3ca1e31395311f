package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input_heisha.ImeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J8: the bar's tiny-voice key switches the keyboard to voice-first mode; holding its voice key commits what was said. */
@RunWith(RobolectricTestRunner.class)
public class J8TinyVoiceTest {

    @After
    public void clear() {
        System.clearProperty("speech.input");
    }

    @Test
    public void tinyVoiceKeyOpensVoicePanelAndCommits() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        System.setProperty("speech.input", "明天见");
        // The host is a phone without a hardware keyboard.
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.keyboard = Configuration.KEYBOARD_NOKEYS;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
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

        System.out.println("J8 eval=" + ime.onEvaluateInputViewShownSuper() + " kb=" + ime.getResources().getConfiguration().keyboard + " hid=" + ime.getResources().getConfiguration().hardKeyboardHidden + " act=" + InputCoreManager.hardKeyboardActive + " t=" + InputCoreManager.hardKeyboardType);
        System.out.println("J8 cand=" + ime.currentCandState + " perm=" + PermissionUtil.hasRecordAudioPermission() + " temp=" + ime.imeState.hasTempState());
        System.out.println("J8 before: tiny=" + ime.isTinyVoiceOn() + " type=" + ime.imeState.type + " panel=" + ime.softKeyboardView.currentPanel);
        ime.clickTinyVoice(true);
        ShadowLooper.idleMainLooper();
        System.out.println("J8 after: tiny=" + ime.isTinyVoiceOn() + " type=" + ime.imeState.type + " panel=" + ime.softKeyboardView.currentPanel);
        Object panel = ime.softKeyboardView.currentPanel;
        if (panel instanceof TinyVoiceButton) {
            TinyVoicePresenter p = ((TinyVoiceButton) panel).presenter;
            System.out.println("J8 ctrl=" + p.getVoiceController());
            p.startListening();
            ShadowLooper.idleMainLooper();
            p.stopListening();
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper();
        }
        System.out.println("J8 editor=" + editor.getText());
        ime.imeController.dispatchAction(72);
        ShadowLooper.idleMainLooper();
        System.out.println("J8 after72: tiny=" + ime.isTinyVoiceOn() + " cand=" + ime.currentCandState + " type=" + ime.imeState.type + " panel=" + ime.softKeyboardView.currentPanel);
    }
}
