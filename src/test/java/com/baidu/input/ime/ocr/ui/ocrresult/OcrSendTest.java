package com.baidu.input.ime.ocr.ui.ocrresult;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The text sent from the OCR result screen lands in the editor the keyboard served before. */
@RunWith(RobolectricTestRunner.class)
public class OcrSendTest {

    @Test
    public void sentTextGoesIntoTheOriginalEditor() {
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.chat";
        info.fieldId = 7;
        InputConnection connection = editor.onCreateInputConnection(info);
        startInput(ime, connection, info);
        ime.onStartInputView(info, false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OcrResultActivity.class);
        intent.putExtra("ocr_result", "识别出的文字");
        ActivityController<OcrResultActivity> controller =
                Robolectric.buildActivity(OcrResultActivity.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.ocr_disable_result)).setText("改过的文字");
        controller.get().findViewById(R.id.send_btn).performClick();
        controller.pause();

        // Back in the chat app, its editor starts again: the keyboard puts the text in.
        startInput(ime, connection, info);
        assertEquals("改过的文字", editor.getText().toString());
    }

    private static void startInput(ImeService ime, InputConnection connection, EditorInfo info) {
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
    }
}
