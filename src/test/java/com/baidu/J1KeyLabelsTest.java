package com.baidu;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J1: the shown 26-key keyboard draws each key's label, and neighbouring keys stand apart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class J1KeyLabelsTest {

    @Test
    public void keysShowTheirLabelsAndEdges() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        View keyboard = kb.ime.softKeyboardView.getHostView();
        Bitmap shown = Bitmap.createBitmap(keyboard.getWidth(), keyboard.getHeight(), Bitmap.Config.ARGB_8888);
        keyboard.draw(new Canvas(shown));

        Rect q = KbMiscKeyboard.keyRect(kb.ime.softKeyboardView.currentPanel, 'q');
        Rect w = KbMiscKeyboard.keyRect(kb.ime.softKeyboardView.currentPanel, 'w');
        // The 'q' key shows its letter in the style's text colour (#222222: dark pixels).
        int dark = 0;
        for (int x = q.left; x < q.right; x++) {
            for (int y = q.top; y < q.bottom; y++) {
                int c = shown.getPixel(x, y);
                if (Color.red(c) < 0x50 && Color.green(c) < 0x50 && Color.blue(c) < 0x50) {
                    dark++;
                }
            }
        }
        assertTrue("dark label pixels in 'q': " + dark, dark > 5);

        // Between 'q' and 'w' the keys' edge differs from both key faces.
        int qFace = shown.getPixel(q.left + 3, q.top + 3);
        int wFace = shown.getPixel(w.right - 3, w.top + 3);
        int edge = shown.getPixel(q.right, q.centerY());
        assertNotEquals(qFace, edge);
        assertNotEquals(wFace, edge);
    }
}
