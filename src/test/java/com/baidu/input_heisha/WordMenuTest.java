package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.baidu.CandidateBar;
import com.baidu.InputCoreManager;
import com.baidu.KbMiscKeyboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A learned word is deleted through the word menu of the candidate bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class WordMenuTest {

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
    public void committedWordIsLearnedAndDeletedFromTheWordMenu() throws Exception {
        // A dictionary cell (as the cell store installs one) offers 你好 for "nihao".
        File cellFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wordmenu_cell.txt");
        try (FileOutputStream out = new FileOutputStream(cellFile)) {
            out.write("nihao\t\u4f60\u597d\n".getBytes(StandardCharsets.UTF_8));
        }
        int cell = InputCoreManager.inputCore.PlCellInstall(cellFile.getPath());
        assertTrue(cell > 0);
        try {
            CandidateBar bar = ime.candidateView.candidateList;
            type("nihao");
            assertEquals("\u4f60\u597d", bar.getCellData(0).value);
            assertFalse(bar.getCellData(0).canDel());

            // The tapped word is committed, and the engine learns it: typed again, it is offered
            // as a learned (deletable) word.
            tapWord(bar, 0);
            assertEquals("\u4f60\u597d", editor.getText().toString());
            type("nihao");
            assertEquals("\u4f60\u597d", bar.getCellData(0).value);
            assertTrue(bar.getCellData(0).canDel());

            // Held for 800 ms, the word opens its menu, which offers to delete it; lifting the
            // finger then commits nothing.
            hold(bar, 0);
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(menu.isShowing());
            assertEquals("\u4f60\u597dnihao", editor.getText().toString());
            String[] labels = ime.getResources().getStringArray(R.array.deldialog);
            assertEquals("\u4f60\u597d", Shadows.shadowOf(menu).getTitle().toString());
            assertEquals(labels[6], Shadows.shadowOf(menu).getMessage().toString());
            menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(menu.isShowing());

            // The learned word is gone: typed again, 你好 comes only from the cell, and a hold on
            // it opens no menu.
            tapWord(bar, bar.getCandidateCount() - 1);
            type("nihao");
            assertEquals("\u4f60\u597d", bar.getCellData(0).value);
            assertFalse(bar.getCellData(0).canDel());
            hold(bar, 0);
            assertSame(menu, ShadowDialog.getLatestDialog());
            assertFalse(InputCoreManager.menuShowing);
        } finally {
            InputCoreManager.inputCore.PlCellUninstall(cell);
        }
    }

    private void type(String letters) {
        kb.type(letters);
    }

    /** A finger held on the word of the bar for 1 s, then lifted (the bar's long press). */
    private void hold(CandidateBar bar, int index) {
        touchWord(bar, index, 1000);
    }

    private void tapWord(CandidateBar bar, int index) {
        touchWord(bar, index, 50);
    }

    /** A touch on the word where the candidate view (above the keys) drew the bar. */
    private void touchWord(CandidateBar bar, int index, long millis) {
        View candidates = ime.candidateView.getHostView();
        candidates.draw(new Canvas(Bitmap.createBitmap(candidates.getWidth(), candidates.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect cell = ReflectionHelpers.<List<Rect>>getField(bar, "slots").get(index);
        kb.touch(candidates, cell, millis);
    }
}
