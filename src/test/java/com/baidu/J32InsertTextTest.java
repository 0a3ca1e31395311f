package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.baidu.input.ime.ocr.ui.ocrresult.OcrResultActivity;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * J32: text sent from the OCR result screen waits for the editor the keyboard served last; when
 * that editor starts input again, the keyboard inserts the text into it once.
 */
@RunWith(RobolectricTestRunner.class)
public class J32InsertTextTest {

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
}
