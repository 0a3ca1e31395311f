package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.ImeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The keyboard's emoji action (7) replaces the typing keyboard with the emoji panel, which
 * keeps the candidate bar and has its package lists; an item touched on the panel is committed
 * into the editor and leads its recents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class EmojiPanelTest {

    @Test
    public void emojiActionShowsTheEmojiPanel() {
        // The host is a phone without a hardware keyboard.
        ImeService ime = KbMiscKeyboard.start().ime;
        KeyboardPanel keyboard = ime.softKeyboardView.currentPanel;
        assertNotNull(keyboard);
        assertFalse(keyboard instanceof EmojiPanel);

        ime.imeController.dispatchAction(7);
        ShadowLooper.idleMainLooper();

        assertTrue(ime.softKeyboardView.currentPanel instanceof EmojiPanel);
        assertNotNull(ime.softKeyboardView.candidateView);
        assertFalse(InputCoreManager.emojiPkgManager.categoryIds.get(0).isEmpty());
    }

    /** An emoji touched on the emoji tab is committed into the editor and leads the recents. */
    @Test
    public void tappedEmojiIsCommittedAndLeadsRecents() {
        openPanelOnTab(0);
        EmojiCell cell = firstCell();
        tap(keyboard, cell.rect);

        assertEquals(EmojiIndexManager.getInstance().getEmojiValue(cell.index, (byte) 1), editor.getText().toString());
        ArrayList<ArrayList<Integer>> recents = EmojiIndexManager.getInstance().loadRecentList();
        assertEquals(Integer.valueOf(cell.index), recents.get(0).get(0));
    }

    /** With the recents full, a touched emoji leads them and the panel's list is cut to the cap of 46. */
    @Test
    public void tappedEmojiKeepsFullRecentsAtTheCap() throws Exception {
        StringBuilder full = new StringBuilder("1");
        for (int i = 2; i <= 60; i++) {
            full.append(',').append(i);
        }
        java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "emoji_recent")
                .toPath(), full.toString().getBytes());
        openPanelOnTab(0);
        EmojiCell cell = firstCell();
        tap(keyboard, cell.rect);

        // the recents the panel shows, and those stored
        ArrayList<ArrayList<Integer>> shown = ReflectionHelpers.getField(panel, "emojiIds");
        assertEquals(Integer.valueOf(cell.index), shown.get(0).get(0));
        assertEquals(46, shown.get(0).size());
        assertEquals(46, EmojiIndexManager.getInstance().loadRecentList().get(0).size());
    }

    /** An emoticon touched on the emoticon tab (颜文字) is committed and leads the symbol recents. */
    @Test
    public void tappedEmoticonIsCommittedAndLeadsRecents() {
        openPanelOnTab(1);
        EmojiCell cell = firstCell();
        tap(keyboard, cell.rect);

        String text = editor.getText().toString();
        assertFalse(text.isEmpty());
        // the recents page reads them back from the stored file
        SymPkgInfo recents = SymbolManager.loadPkg(ime, "sym_recent", true);
        assertEquals(text, recents.mList.get(0).text);
    }

    /** The panel's back button returns to the typing keyboard, where touched pinyin composes again. */
    @Test
    public void backButtonReturnsToTheTypingKeyboard() {
        openPanelOnTab(0);
        tap(keyboard, ReflectionHelpers.<Rect>getField(panel, "backRect"));

        KeyboardPanel typing = ime.softKeyboardView.currentPanel;
        assertFalse(typing instanceof EmojiPanel);
        for (char c : "ni".toCharArray()) {
            tap(keyboard, KbMiscKeyboard.keyRect(typing, c));
            ime.imeController.waitForLoader();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("ni", editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(editor.getText()));
    }

    /** The sticker tab's store handle opens the emoji store (the home screen's emoji tab). */
    @Test
    public void stickerStoreHandleOpensTheEmojiStore() {
        openPanelOnTab(2);
        Rect handle = ReflectionHelpers.getField(panel, "handleRect");
        assertNotNull(handle);
        tap(keyboard, handle);
        // the store asks for the first-run consent; the person accepts it
        android.app.AlertDialog consent = (android.app.AlertDialog) AppContext.dialog;
        assertTrue(consent.isShowing());
        consent.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ImeAppMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index", -1));
        assertEquals(0, started.getIntExtra("focus", -1));
    }

    private ImeService ime;
    private EditText editor;
    private View keyboard;
    private EmojiPanel panel;

    /** Shows the keyboard in an editor, opens the emoji panel from the logo menu on a tab. */
    private void openPanelOnTab(int tab) {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        ime = kb.ime;
        editor = kb.editor;

        // the logo menu's emoji item (action 7)
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_EMOJI, "emoji", null).execute();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        panel = (EmojiPanel) ime.softKeyboardView.currentPanel;
        keyboard = ime.softKeyboardView.getHostView();
        drawKeyboard();
        // The candidate bar shows the panel's tabs; the person taps one that is not open. (The
        // candidate view has no size here yet, so the bar is drawn as that view draws it.)
        CandidateBar bar = ime.candidateView.candidateList;
        assertTrue(bar instanceof EmojiCategoryBar);
        Bitmap strip = Bitmap.createBitmap(keyboard.getWidth(), keyboard.getHeight(), Bitmap.Config.ARGB_8888);
        bar.drawBar(new Canvas(strip), new Rect(0, 0, strip.getWidth(), strip.getHeight()));
        if (InputCoreManager.coreSettings.getByteValue(2592) != tab) {
            tapTab(tab);
        }
        assertEquals(tab, InputCoreManager.coreSettings.getByteValue(2592));
        drawKeyboard();
    }

    private void tapTab(int tab) {
        CandidateBar bar = ime.candidateView.candidateList;
        Rect[] tabs = ReflectionHelpers.getField(bar, "itemRects");
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, tabs[tab].centerX(), tabs[tab].centerY(), 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, tabs[tab].centerX(), tabs[tab].centerY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The panel and its bar lay out what they show when they are drawn. */
    private void drawKeyboard() {
        for (View view : new View[] {ime.candidateView.getHostView(), keyboard}) {
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                continue;
            }
            Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(frame));
        }
    }

    private EmojiCell firstCell() {
        PageData page = ReflectionHelpers.getField(panel, "currentPage");
        for (EmojiCell c : page.getCells()) {
            if (c != null && c.rect != null && c.index >= 0) {
                return c;
            }
        }
        throw new AssertionError("no cell on the page");
    }

    private static void tap(View view, Rect rect) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
