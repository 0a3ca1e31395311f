package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.baidu.AppContext;
import com.baidu.CandidateItem;
import com.baidu.InputTypeSelectView;
import com.baidu.KbMiscKeyboard;
import com.baidu.KeyMapKeyboard;
import com.baidu.KeyboardPanel;
import com.baidu.UppercaseInputMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The input type picked (ImeService.switchKeymapByOptionId) brings its soft keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class KeymapSwitchTest {

    private ImeService ime;
    private EditText editor;
    private KbMiscKeyboard kb;

    @Test
    public void englishThenPinyinAgain() {
        showKeyboard();
        // Option 1 is English: its keyboard replaces the pinyin one.
        ime.switchKeymapByOptionId((byte) 1);
        ShadowLooper.idleMainLooper();
        assertEquals(UppercaseInputMode.class, ime.softKeyboardView.currentPanel.getClass());
        type("ok");
        assertEquals("ok", editor.getText().toString());

        // Option 0 is pinyin again: the English text is committed as typed, and the 26-key
        // pinyin keyboard composes what is touched after it.
        ime.switchKeymapByOptionId((byte) 0);
        ShadowLooper.idleMainLooper();
        assertEquals(KeyMapKeyboard.class, ime.softKeyboardView.currentPanel.getClass());
        type("ni");
        assertEquals("okni", editor.getText().toString());
        assertEquals(2, BaseInputConnection.getComposingSpanStart(editor.getText()));
    }

    @Test
    public void inputTypeKeyOpensTheList() {
        showKeyboard();
        type("ni");
        // The input-type key (function 3) opens the list of input types over the keyboard; the
        // word composed is committed as typed, and the row of the 26 keys shown is checked.
        RecyclerView list = openList();
        assertEquals(InputTypeSelectView.class, AppContext.popupContainer.getPopupHandler().getClass());
        assertEquals("ni", editor.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));
        assertTrue(((RadioButton) row(list, "拼音 (26键)").findViewById(R.id.radio_layout)).isChecked());
        // A tap on the stroke row switches to the stroke keyboard (its five stroke keys).
        row(list, "笔画").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(34, ime.imeState.type);
        KbMiscKeyboard.keyRect(ime.softKeyboardView.currentPanel, '\u4e00');
        // The 26-key pinyin row brings the 26 letters back.
        row(openList(), "拼音 (26键)").performClick();
        ShadowLooper.idleMainLooper();
        keyRect(ime.softKeyboardView.currentPanel, 'q');
    }

    private RecyclerView openList() {
        kb.tap(ime.softKeyboardView.getHostView(), ime.softKeyboardView.currentPanel.getInputTypeKeyRect());
        assertTrue(AppContext.popupContainer.isShowing());
        RecyclerView list = AppContext.popupContainer.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 320, list.getMeasuredHeight());
        return list;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_layout);
            if (label != null && text.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private void showKeyboard() {
        kb = KbMiscKeyboard.shown();
        ime = kb.ime;
        editor = kb.editor;
    }

    private void type(String letters) {
        View keyboard = ime.softKeyboardView.getHostView();
        for (char c : letters.toCharArray()) {
            kb.tap(keyboard, keyRect(ime.softKeyboardView.currentPanel, c));
        }
    }

    private static Rect keyRect(KeyboardPanel panel, char c) {
        for (CandidateItem key : panel.candidates) {
            if (key != null && (key.mainCode == c || key.mainCode == Character.toUpperCase(c))) {
                return key.bounds;
            }
        }
        throw new AssertionError("no key " + c);
    }
}
