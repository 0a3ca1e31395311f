package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;

import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J24: pinyin typed on a hardware keyboard; DEL takes back a letter; the space commits the first candidate. */
@RunWith(RobolectricTestRunner.class)
public class HardwareKeyboardTest {

    @Test
    public void typedPinyinIsCommittedBySpace() {
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);

        type(ime, "haoo");
        // The typed pinyin stands in the editor as composing text until a candidate is picked;
        // DEL inside it deletes its last letter.
        type(ime, "<");
        assertEquals("hao", editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(editor.getText()));
        type(ime, " ");
        assertEquals("hao", editor.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));
    }

    private static void type(ImeService ime, String keys) {
        for (char c : keys.toCharArray()) {
            int code = c == ' ' ? KeyEvent.KEYCODE_SPACE : c == '<' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_A + (c - 'a');
            ime.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            ime.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            ShadowLooper.idleMainLooper();
        }
    }
}
