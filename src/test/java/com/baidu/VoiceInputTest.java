package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.mpermissions.ImePermissionActivity;
import com.baidu.input_heisha.ImeService;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The logo menu's voice item, through first-run consent (code 37), commits the recognised text. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

    @After
    public void clear() {
        System.clearProperty("speech.input");
    }

    @Test
    public void voiceMenuAfterConsentCommitsRecognisedText() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        System.setProperty("speech.input", "今天天气很好");

        EditText editor = startKeyboard(application);

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_VOICE, "voice", null).execute();
        ShadowLooper.idleMainLooper();

        // First run: the consent dialog is up; the user agrees.
        AlertDialog consent = (AlertDialog) AppContext.dialog;
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();

        assertEquals("今天天气很好", editor.getText().toString());
    }

    @Test
    public void voiceKeyTouchCancelledAtOnceRecordsNothing() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        System.setProperty("speech.input", "今天天气很好");
        EditText editor = startKeyboard(application);
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_VOICE, "voice", null).execute();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) AppContext.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertEquals("今天天气很好", editor.getText().toString());

        // The voice panel stays up. The user holds its voice key again, and the system takes the
        // touch away at once, before the recording has begun.
        TinyVoiceButton panel = (TinyVoiceButton) AppContext.imeService.softKeyboardView.currentPanel;
        Rect voiceKey = panel.presenter.layoutInfo.bottomRect;
        panel.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, voiceKey.exactCenterX(), voiceKey.exactCenterY(), 0));
        panel.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, voiceKey.exactCenterX(), voiceKey.exactCenterY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals("今天天气很好", editor.getText().toString());
    }

    @Test
    public void withoutMicrophonePermissionItIsAskedForAndNothingIsCommitted() {
        Application application = RuntimeEnvironment.getApplication();
        System.setProperty("speech.input", "今天天气很好");
        EditText editor = startKeyboard(application);

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_VOICE, "voice", null).execute();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) AppContext.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();

        Intent request = shadowOf(application).getNextStartedActivity();
        assertNotNull(request);
        assertEquals(ImePermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("", editor.getText().toString());
    }

    static EditText startKeyboard(Application application) {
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
        // A fresh install (other tests in this JVM share the stores): no consent yet, long voice off.
        AppContext.coreSettings.setByteOption(1802, 0);
        AppContext.dialog = null;
        PrefsHolder.prefs.putBooleanAt(280, false);
        PrefsHolder.prefs.apply();
        return editor;
    }
}
