package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.widget.EditText;

import com.baidu.InputCoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * In a sentence-capitalising field the Latin keyboard shifts itself at the start and
 * after ". ", so the letter touched there is a capital.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keyshidden-nokeys")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoCapsTest {

    @Test
    public void capitalAfterFullStop() {
        EditText editor = LatinTest.startOnEditor(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        LatinTest.pickLanguage("en_US");
        LatinTest.type((ImeService) InputCoreManager.imeService, "ok. hi");
        assertEquals("Ok. Hi", editor.getText().toString());
    }
}
