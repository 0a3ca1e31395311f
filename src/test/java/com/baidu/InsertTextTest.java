package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.EditText;

import com.baidu.input.ime.ocr.ui.ocrresult.OcrResultActivity;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Text sent from the OCR result screen waits for the editor the keyboard served last; when
 * that editor starts input again, the keyboard inserts the text into it once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsertTextTest {

    @Test
    public void sentTextIsInsertedWhenTheEditorStartsAgain() {
        KbMiscKeyboard kb = KbMiscKeyboard.start();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrResultActivity.class);
        intent.putExtra("ocr_result", "识别出的文字");
        ActivityController<OcrResultActivity> screen = Robolectric.buildActivity(OcrResultActivity.class, intent).setup();
        EditText result = (EditText) screen.get().findViewById(R.id.ocr_disable_result);
        result.setText("要插入的文字");
        screen.get().findViewById(R.id.send_btn).performClick();
        screen.pause().stop();

        kb.startInput();
        ShadowLooper.idleMainLooper();
        assertEquals("要插入的文字", kb.editor.getText().toString());
        assertFalse(OcrHelper.ocrEnabled);

        // Only once: starting again adds nothing.
        kb.startInput();
        ShadowLooper.idleMainLooper();
        assertEquals("要插入的文字", kb.editor.getText().toString());
    }

    @Test
    public void insertBroadcastPutsTheUrlIntoTheEditorWhenItStartsAgain() {
        KbMiscKeyboard kb = KbMiscKeyboard.start();
        // The host shows the keyboard window (its token set where attachToken puts it).
        Binder token = new Binder();
        ReflectionHelpers.setField(kb.ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(kb.ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        kb.ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        kb.editor.setText("");
        // A search started from this editor: the insert belongs to its session.
        kb.ime.insertTextHandler.setSessionId(kb.ime.fieldId);

        Intent insert = new Intent("com.baidu.input.mm");
        insert.putExtra("result", (byte) 1);
        insert.putExtra("fromSearch", true);
        insert.putExtra("url", "http://localhost/a");
        RuntimeEnvironment.getApplication().sendBroadcast(insert, "com.baidu.input_heisha.permission.REGISTERRECEIVE");
        ShadowLooper.idleMainLooper();

        kb.startInput();
        ShadowLooper.idleMainLooper();
        assertEquals("http://localhost/a", kb.editor.getText().toString());
    }
}
