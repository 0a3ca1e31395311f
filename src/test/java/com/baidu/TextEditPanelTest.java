package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The logo menu's editing item (action 83) opens the text-editing panel over the keyboard;
 * its select-all, cut and paste keys act on the editor (and the clipboard).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditPanelTest {
    // Cells of the panel (4 columns): 5 select all, 9 cut, 10 paste.
    private static final int SELECT_ALL = 5;
    private static final int CUT = 9;
    private static final int PASTE = 10;
    // 0 left, 4 select, 8 copy.
    private static final int LEFT = 0;
    private static final int SELECT = 4;
    private static final int COPY = 8;

    @Test
    public void editingPanelCutsAndPastes() {
        KbMiscKeyboard kb = KbMiscKeyboard.start();
        kb.editor.setText("hello world");

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_EDITOR, "edit", null).execute();
        ShadowLooper.idleMainLooper();
        ImePopupContainer popup = AppContext.popupContainer;
        assertTrue(popup.getPopupHandler() instanceof SelectionPopupHandler);
        // The panel is drawn (its keys laid out) as the window would draw it.
        Bitmap screen = Bitmap.createBitmap(AppContext.screenWidth, AppContext.screenHeight, Bitmap.Config.ARGB_8888);
        popup.draw(new Canvas(screen));

        tap(popup, SELECT_ALL);
        tap(popup, CUT);
        assertEquals("", kb.editor.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(popup, PASTE);
        assertEquals("hello world", kb.editor.getText().toString());
        popup.dismiss();
    }

    /** Select mode at the text's end: select, four times left, copy: the last word is selected and copied. */
    @Test
    public void selectModeExtendsTheSelection() {
        KbMiscKeyboard kb = KbMiscKeyboard.start();
        kb.editor.setText("see you soon");
        kb.editor.setSelection(12);
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_EDITOR, "edit", null).execute();
        ShadowLooper.idleMainLooper();
        ImePopupContainer popup = AppContext.popupContainer;
        Bitmap screen = Bitmap.createBitmap(AppContext.screenWidth, AppContext.screenHeight, Bitmap.Config.ARGB_8888);
        popup.draw(new Canvas(screen));

        tap(popup, SELECT);
        for (int i = 0; i < 4; i++) {
            tap(popup, LEFT);
        }
        assertEquals(8, Math.min(kb.editor.getSelectionStart(), kb.editor.getSelectionEnd()));
        assertEquals(12, Math.max(kb.editor.getSelectionStart(), kb.editor.getSelectionEnd()));
        tap(popup, COPY);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("soon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        popup.dismiss();
    }

    private static void tap(ImePopupContainer popup, int cell) {
        Rect area = popup.getPopupHandler().popupRect;
        int cellW = area.width() / 4;
        int cellH = area.height() / 3;
        float x = area.left + (cell % 4) * cellW + cellW / 2f;
        float y = area.top + (cell / 4) * cellH + cellH / 2f;
        long now = SystemClock.uptimeMillis();
        popup.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        popup.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
