package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.widget.EditText;

import com.baidu.InputCoreManager;
import com.baidu.facemoji.LatinManager;
import com.baidu.facemoji.keyboard.external.KeyExt;
import com.baidu.facemoji.keyboard.external.KeyboardExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * J4 rule: in a sentence-capitalising field the Latin keyboard shifts itself at the start and
 * after ". ", so the letter typed there is a capital. The soft keyboard can't draw the Latin
 * keyboards yet, so the keys are taken from the keyboard the Latin manager last handed to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keyshidden-nokeys")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J4AutoCapsTest {

    @Test
    public void capitalAfterFullStop() {
        EditText editor = J4LatinTest.startOnEditor(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        J4LatinTest.pickLanguage("en_US");
        LatinManager latin = InputCoreManager.latinManager;

        tapKey(latin, 'o');
        tapKey(latin, 'k');
        J4LatinTest.type(latin, ". ");
        tapKey(latin, 'h');
        tapKey(latin, 'i');
        assertEquals("Ok. Hi", editor.getText().toString());
    }

    /** A tap on the key of the letter on the keyboard shown now. */
    private static void tapKey(LatinManager latin, char letter) {
        Object keyboards = ReflectionHelpers.getField(latin, "mKeyboardExtManager");
        KeyboardExt keyboard = ReflectionHelpers.getField(keyboards, "mKeyboardExt");
        for (KeyExt key : keyboard.mSortedKeys) {
            if (key.mCode > 0 && Character.toLowerCase(key.mCode) == letter) {
                latin.onPressKey(key.mCode, 0, true);
                latin.onInput(key, key.mX, key.mY, false);
                latin.onReleaseKey(key.mCode, false);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no key " + letter);
    }
}
