package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** J30: the logo menu's OCR item takes a picture of text with the camera, out of the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class J30OcrStartTest {

    @Test
    public void ocrMenuStartsTheCamera() {
        SearchJobsIme.start(new EditText(RuntimeEnvironment.getApplication()), "com.example.editor");

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_OCR, (short) 0, "ocr").execute();
        ShadowLooper.idleMainLooper();

        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
