package com.baidu.input.ime.ocr.ui.ocrresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.baidu.OcrHelper;
import com.baidu.input.ime.ocr.ui.OcrEmptyActivity;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The OCR result screen shows the recognised text; the edited text is sent on to the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class OcrResultTest {

    @Test
    public void editedResultIsSentOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrResultActivity.class);
        intent.putExtra("ocr_result", "识别出的文字");
        ActivityController<OcrResultActivity> controller =
                Robolectric.buildActivity(OcrResultActivity.class, intent).setup();
        OcrResultActivity screen = controller.get();

        EditText result = (EditText) screen.findViewById(R.id.ocr_disable_result);
        assertEquals("识别出的文字", result.getText().toString());

        result.setText("改过的文字");
        screen.findViewById(R.id.send_btn).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OcrEmptyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // The screen goes to the background: the edited text waits there for the keyboard.
        controller.pause();
        assertTrue(OcrHelper.ocrEnabled);
        assertEquals("改过的文字", OcrHelper.currentLanguage);
    }

    @Test
    public void backSendsNothingAndTranslateScreenShowsRawText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrTranslateResultActivity.class);
        intent.putExtra("ocr_result", "hello world");
        ActivityController<OcrTranslateResultActivity> controller =
                Robolectric.buildActivity(OcrTranslateResultActivity.class, intent).setup();
        OcrTranslateResultActivity screen = controller.get();
        EditText raw = (EditText) screen.findViewById(R.id.ocr_disable_translate_raw_result);
        assertEquals("hello world", raw.getText().toString());

        screen.onBackPressed();
        controller.pause();
        assertEquals("", OcrHelper.currentLanguage);
    }
}
