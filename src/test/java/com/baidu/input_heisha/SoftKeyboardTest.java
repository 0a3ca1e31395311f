package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import com.baidu.CandidateBar;
import com.baidu.CandidateItem;
import com.baidu.InputCoreManager;
import com.baidu.KbMiscKeyboard;
import com.baidu.KeyboardPanel;
import com.baidu.input.pub.CoreString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.List;

/** Pinyin touched on the soft keyboard of a phone without a hardware keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class SoftKeyboardTest {

    private ImeService ime;
    private EditText editor;
    private KbMiscKeyboard kb;

    @Before
    public void showKeyboard() {
        kb = KbMiscKeyboard.shown();
        ime = kb.ime;
        editor = kb.editor;
    }

    @Test
    public void touchedPinyinIsComposedOn26Keys() {
        View keyboard = ime.softKeyboardView.getHostView();
        // The soft keyboard is shown across the screen with the 26-key panel.
        assertTrue(keyboard.isShown());
        assertEquals(ime.getResources().getDisplayMetrics().widthPixels, keyboard.getWidth());
        assertEquals(26, letterKeys(ime.softKeyboardView.currentPanel));

        kb.type("nihao");
        // The touched pinyin stands in the editor as composing text.
        assertEquals("nihao", editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(editor.getText()));
        assertEquals(5, BaseInputConnection.getComposingSpanEnd(editor.getText()));

        // The delete key (function 36) takes back the last touched letter.
        for (CandidateItem key : ime.softKeyboardView.currentPanel.candidates) {
            if (key != null && key.code == 0xF0024) {
                kb.tap(keyboard, key.bounds);
            }
        }
        assertEquals("niha", editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(editor.getText()));
    }

    @Test
    public void tappedCandidateIsCommitted() {
        View keyboard = ime.softKeyboardView.getHostView();
        kb.type("nihao");
        // The candidate view's bar is the panel's bar, and it shows the engine's candidates.
        CandidateBar bar = ime.candidateView.candidateList;
        assertSame(ime.softKeyboardView.currentPanel.gestureHandler, bar);
        CoreString first = new CoreString();
        InputCoreManager.inputCore.PlGetStr(first, 0, 0);
        assertTrue(bar.getCandidateCount() > 0);
        assertEquals(first.value, bar.getCellData(0).value);

        // The bar stands in the candidate view right above the keys, as tall as the bar, shown in
        // the keyboard's window.
        View candidates = ime.candidateView.getHostView();
        assertTrue(candidates.isShown());
        int[] at = new int[2];
        int[] keysAt = new int[2];
        candidates.getLocationInWindow(at);
        keyboard.getLocationInWindow(keysAt);
        assertEquals(bar.keyRect.height(), candidates.getHeight());
        assertEquals(keysAt[1], at[1] + candidates.getHeight());

        // The frame is drawn (the touch goes where the bar was drawn); a tap on the first word
        // of the bar commits it, and composing ends.
        candidates.draw(new Canvas(Bitmap.createBitmap(candidates.getWidth(), candidates.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect cell = ReflectionHelpers.<List<Rect>>getField(bar, "slots").get(0);
        kb.tap(candidates, cell);
        assertEquals(first.value, editor.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));

        // What is touched next starts a new composition (the top row's q and i type, below the
        // bar), and the bar shows its candidates.
        kb.type("qi");
        assertEquals(first.value + "qi", editor.getText().toString());
        assertEquals(first.value.length(), BaseInputConnection.getComposingSpanStart(editor.getText()));
        InputCoreManager.inputCore.PlGetStr(first, 0, 0);
        assertEquals(first.value, bar.getCellData(0).value);
    }

    @Test
    public void barShowsAgainAfterKeyboardIsHiddenAndShown() {
        // The keyboard is closed (back key) and the editor is touched again.
        ime.hideSoft(true);
        assertFalse(ime.candidateView.getHostView().isShown());
        kb.startInput();
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        kb.type("ni");
        assertEquals("ni", editor.getText().toString());
        assertTrue(ime.candidateView.getHostView().isShown());
        assertTrue(ime.candidateView.candidateList.getCandidateCount() > 0);
    }

    @Test
    public void droppedKeyboardIsFreed() throws InterruptedException {
        // The keyboards are dropped (as on a skin change) and built anew when shown again; once
        // they are dropped again, nothing keeps the one built here alive.
        ime.cleanKeyMaps(true);
        kb.startInput();
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        WeakReference<KeyboardPanel> old = new WeakReference<>(ime.softKeyboardView.currentPanel);
        ime.cleanKeyMaps(true);
        for (int i = 0; i < 20 && old.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(old.get());
    }

    private static int letterKeys(KeyboardPanel panel) {
        int count = 0;
        for (CandidateItem key : panel.candidates) {
            if (key != null && key.mainCode >= 'a' && key.mainCode <= 'z') {
                count++;
            }
        }
        return count;
    }
}
