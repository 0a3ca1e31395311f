package com.baidu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input_heisha.ImeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * J10: the keyboard's emoji action (7) replaces the typing keyboard with the emoji panel, which
 * keeps the candidate bar and has its package lists.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {

    @Test
    public void emojiActionShowsTheEmojiPanel() {
        Application application = RuntimeEnvironment.getApplication();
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
        KeyboardPanel keyboard = ime.softKeyboardView.currentPanel;
        assertNotNull(keyboard);
        assertFalse(keyboard instanceof EmojiPanel);

        ime.imeController.dispatchAction(7);
        ShadowLooper.idleMainLooper();

        assertTrue(ime.softKeyboardView.currentPanel instanceof EmojiPanel);
        assertNotNull(ime.softKeyboardView.candidateView);
        assertFalse(InputCoreManager.emojiPkgManager.categoryIds.get(0).isEmpty());
    }
}
