package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import com.baidu.CandidateBar;
import com.baidu.CandidateItem;
import com.baidu.CellStoreModel;
import com.baidu.ComponentRegistry;
import com.baidu.InputCoreManager;
import com.baidu.InputLayout;
import com.baidu.KbMiscKeyboard;
import com.baidu.KeyboardPanel;
import com.baidu.LayoutItem;
import com.baidu.LayoutRepository;
import com.baidu.LocaleResolver;
import com.baidu.SubtypeTreeBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Pinyin touched on the 9-key soft keyboard, once the 9-key layout is picked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class NineKeyTest {

    private ImeService ime;
    private EditText editor;
    private KbMiscKeyboard kb;

    @Test
    public void digitsComposeOnNineKeys() throws Exception {
        showKeyboard();
        // A word cell the cell store downloaded and installed.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "words.bcd");
        Files.write(file.toPath(), "ni'hao \u4f60\u597d\nzhong'wen \u4e2d\u6587\n".getBytes(StandardCharsets.UTF_8));
        CellStoreModel.CellDescriptor words = new CellStoreModel.CellDescriptor(1, 7, 2, "words.bcd", null, null);
        words.path = file.getPath();
        assertTrue(words.checkFile());

        // The pinyin 9-key layout is picked: its row (a LayoutItem, as the layout pickers make)
        // is applied. The choice is stored and the digit keyboard replaces the 26 letters.
        LayoutRepository repository = ComponentRegistry.getInstance().getLayoutRepository(InputCoreManager.isPortrait);
        com.baidu.InputType pinyin = repository.findInputType(SubtypeTreeBuilder.buildDefaultLanguage());
        InputLayout nine = LocaleResolver.findSubTypeByCode(pinyin, (byte) 1);
        assertEquals("9\u952e", nine.getName());
        new LayoutItem(nine, repository).apply();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(nine, repository.getLayout(pinyin));
        KeyboardPanel panel = ime.softKeyboardView.currentPanel;
        for (char c = '2'; c <= '9'; c++) {
            KbMiscKeyboard.keyRect(panel, c);
        }
        for (CandidateItem key : panel.candidates) {
            assertFalse(key != null && key.mainCode >= 'a' && key.mainCode <= 'z');
        }

        // 6 4 4 2 6 spells "nihao": at each key the engine offers the word its code begins and
        // the keys compose as its letters; the bar shows the engine's candidates.
        CandidateBar bar = ime.candidateView.candidateList;
        kb.type("644");
        assertEquals("nih", editor.getText().toString());
        assertEquals("\u4f60\u597d", bar.getCellData(0).value);
        kb.type("26");
        assertEquals("nihao", editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(editor.getText()));
        assertEquals(5, BaseInputConnection.getComposingSpanEnd(editor.getText()));
        assertEquals("\u4f60\u597d", bar.getCellData(0).value);

        // A tap on it commits it.
        Rect cell = ReflectionHelpers.<List<Rect>>getField(bar, "slots").get(0);
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        ime.imeController.update();
        ShadowLooper.idleMainLooper();
        assertEquals("\u4f60\u597d", editor.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));
    }

    @Test
    public void unknownKeysOfferTheFirstKeysLetters() {
        showKeyboard();
        LayoutRepository repository = ComponentRegistry.getInstance().getLayoutRepository(InputCoreManager.isPortrait);
        new LayoutItem(LocaleResolver.findSubTypeByCode(repository.findInputType(
                SubtypeTreeBuilder.buildDefaultLanguage()), (byte) 1), repository).apply();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        kb.type("64");
        // No word is spelled by them: the keys stay as typed, then come the letters of key 6.
        assertEquals("64", editor.getText().toString());
        CandidateBar bar = ime.candidateView.candidateList;
        assertEquals(4, bar.getCandidateCount());
        assertEquals("64", bar.getCellData(0).value);
        assertEquals("m", bar.getCellData(1).value);
        assertEquals("o", bar.getCellData(3).value);
    }

    private void showKeyboard() {
        kb = KbMiscKeyboard.shown();
        ime = kb.ime;
        editor = kb.editor;
    }
}
