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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The shown 26-key keyboard draws each key's label, and neighbouring keys stand apart; the
 * 9-key keys show their letters and the candidate bar its words.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class KeyLabelsTest {

    @Test
    public void keysShowTheirLabelsAndEdges() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        Bitmap shown = draw(kb.ime.softKeyboardView.getHostView());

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

    @Test
    public void nineKeysShowTheirLettersAndTheBarItsWords() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        LayoutRepository repository = ComponentRegistry.getInstance().getLayoutRepository(InputCoreManager.isPortrait);
        new LayoutItem(LocaleResolver.findSubTypeByCode(repository.findInputType(
                SubtypeTreeBuilder.buildDefaultLanguage()), (byte) 1), repository).apply();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The '2' key shows its letters (ABC) small above the digit, in its top third.
        Rect two = KbMiscKeyboard.keyRect(kb.ime.softKeyboardView.currentPanel, '2');
        int letters = dark(draw(kb.ime.softKeyboardView.getHostView()),
                new Rect(two.left, two.top, two.right, two.top + two.height() / 3));
        assertTrue("dark letter pixels above '2': " + letters, letters > 5);

        // The typed keys stand in the candidate bar in the words' colour (#222222).
        kb.type("64");
        View bar = kb.ime.candidateView.getHostView();
        int words = dark(draw(bar), new Rect(0, 0, bar.getWidth(), bar.getHeight()));
        assertTrue("dark word pixels in the bar: " + words, words > 5);
    }

    private static Bitmap draw(View view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    /** Opaque text pixels inside the rect: darker than the white faces and the edges (#D5D8DD). */
    private static int dark(Bitmap shown, Rect rect) {
        int dark = 0;
        for (int x = rect.left; x < rect.right; x++) {
            for (int y = rect.top; y < rect.bottom; y++) {
                int c = shown.getPixel(x, y);
                if (Color.alpha(c) > 0x80 && Color.red(c) < 0xA0 && Color.green(c) < 0xA0 && Color.blue(c) < 0xA0) {
                    dark++;
                }
            }
        }
        return dark;
    }
}
