package com.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input.PlumCore;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The handwriting data ships with the app (assets ipt/hw.bin) and is installed at start, so the
 * logo menu's handwriting item asks for no download. In the state the dictionary screen's removal
 * leaves (flag 1937 set, file gone), the data is offered for download again, and the download installs it from the app's own copy: handwriting
 * becomes the saved input type. Switched to handwriting, the shown keyboard brings the handwriting
 * panel over its keys, and a stroke touched on it is traced and handed to the engine; the written
 * strokes become the candidates (from the shipped data), a tapped one goes into the editor, and the
 * next character is written after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys", instrumentedPackages = "com.baidu.input.PlumCore",
        shadows = HandwritingTest.EngineWatch.class)
public class HandwritingTest {

    /** The strokes the engine stand-in was given; it still gets each call as before. */
    static final List<short[]> strokes = new ArrayList<>();

    @Implements(PlumCore.class)
    public static class EngineWatch {
        @RealObject
        PlumCore engine;

        @Implementation
        public int PlHandWritingRecognizeAppand(short[] points, int flags) {
            strokes.add(points.clone());
            return Reflector.reflector(EngineCalls.class, engine).PlHandWritingRecognizeAppand(points, flags);
        }
    }

    @ForType(PlumCore.class)
    interface EngineCalls {
        @Direct
        int PlHandWritingRecognizeAppand(short[] points, int flags);
    }

    private ImeService startKeyboard() {
        Application app = RuntimeEnvironment.getApplication();
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
        return ime;
    }

    /** Tests share statics: the next one starts as a fresh install, with flag 1937 clear. */
    @After
    public void clearRemovalFlag() {
        if (AppContext.coreSettings != null) {
            AppContext.coreSettings.setFlag(1937, false);
        }
    }

    /** The bundled data, and the data installed for the engine. */
    private static byte[] shipped() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ipt/" + ResourceStrings.iptFiles[24])) {
            return in.readAllBytes();
        }
    }

    private static byte[] installed() throws Exception {
        return Files.readAllBytes(new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.iptFiles[24])).toPath());
    }

    @Test
    public void startInstallsTheShippedDataAndTheMenuAsksNoDownload() throws Exception {
        ImeService ime = showKeyboard();
        assertTrue(AppContext.hasHandWritingFile());
        assertArrayEquals(shipped(), installed());

        // the menu's handwriting item tips where handwriting is chosen; no download dialog
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_KEYWRITE, "hw", null).execute();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AppContext.popupContainer.isShowing());
        ArrowPopupBase tip = AppContext.popupContainer.getPopupHandler();
        assertEquals(InputTypeTipView.class, tip.getClass());
        assertEquals(ime.getString(R.string.input_type_sel_pop_txt, "手写、笔画、五笔等"),
                ReflectionHelpers.getField(tip, "tipText"));
        Rect anchor = ReflectionHelpers.getField(tip, "anchorRect");
        assertEquals(ime.softKeyboardView.currentPanel.getInputTypeKeyRect(), anchor);
    }

    /**
     * The state the dictionary screen's removal of handwriting leaves (DictionaryPresenter.
     * removeDictionary, type 33751040): flag 1937 set, the installed data gone. Then the menu's
     * handwriting item offers the download, and its download button is pressed.
     */
    private static AlertDialog removeThenDownload() throws InterruptedException {
        AppContext.coreSettings.setFlag(1937, true);
        assertTrue(new File(PathManager.getInstance().getPrivateFilesPath(ResourceStrings.iptFiles[24])).delete());
        assertFalse(AppContext.hasHandWritingFile());

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_KEYWRITE, "hw", null).execute();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hw_download_check),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && !(AppContext.hasHandWritingFile() && AppContext.coreSettings.getByteOption(1801) == 2); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return dialog;
    }

    @Test
    public void removedDataIsDownloadedAgainFromTheApp() throws Exception {
        startKeyboard();
        AlertDialog dialog = removeThenDownload();
        com.baidu.InputType handwriting = LocaleResolver.findInputTypeByCode(SubtypeTreeBuilder.buildDefaultLanguage(), (byte) 2);
        LayoutRepository layouts = ComponentRegistry.getInstance().getLayoutRepository(AppContext.isPortrait);
        for (int i = 0; i < 300 && !layouts.isDefault(handwriting); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        // the app's own copy is installed; handwriting is the saved mode and default input type
        assertArrayEquals(shipped(), installed());
        assertEquals(2, AppContext.coreSettings.getByteOption(1801));
        assertTrue(layouts.isDefault(handwriting));
        // the menu item no longer asks for the download
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_KEYWRITE, "hw", null).execute();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The keyboard shown on a phone without a hardware keyboard, as SoftKeyboardTest starts it. */
    private ImeService showKeyboard() {
        return KbMiscKeyboard.shown().ime;
    }

    /** Picks handwriting (option 2) and lets the keyboard draw its next frame. */
    private HandWritingPanel switchToHandwriting(ImeService ime) {
        ime.switchKeymapByOptionId((byte) 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the next frame of the keyboard (the host draws it; Robolectric draws nothing itself)
        View keyboard = ime.softKeyboardView.getHostView();
        keyboard.draw(new Canvas(Bitmap.createBitmap(keyboard.getWidth(), keyboard.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return ime.softKeyboardView.bubbleView;
    }

    @Test
    public void handwritingPanelShowsOverTheKeys() throws Exception {
        ImeService ime = showKeyboard();
        HandWritingPanel panel = switchToHandwriting(ime);

        // the half-screen handwriting panel lies over the whole keyboard and the candidate bar
        View keyboard = ime.softKeyboardView.getHostView();
        assertTrue(panel.isDrawing());
        assertTrue(panel.getView().isShown());
        assertEquals(keyboard.getWidth(), panel.getView().getWidth());
        assertEquals(keyboard.getHeight() + ime.candidateView.getHostView().getHeight(), panel.getView().getHeight());
        assertEquals(1, HandWritingState.recognitionType);
    }

    @Test
    public void touchedStrokeIsTracedAndGivenToTheEngine() throws Exception {
        ImeService ime = showKeyboard();
        HandWritingPanel panel = switchToHandwriting(ime);
        Rect board = writingArea(ime.softKeyboardView.currentPanel);
        strokes.clear();

        // a stroke across the writing area, touched on the panel's window
        View window = panel.getView().getRootView();
        int y = board.centerY();
        int[] xs = {board.left + 20, board.left + 40, board.left + 60, board.left + 80, board.left + 100};
        long down = SystemClock.uptimeMillis();
        touch(window, MotionEvent.ACTION_DOWN, down, xs[0], y);
        for (int i = 1; i < xs.length; i++) {
            touch(window, MotionEvent.ACTION_MOVE, down, xs[i], y);
        }
        touch(window, MotionEvent.ACTION_UP, down, xs[xs.length - 1], y);

        // the stroke is drawn on the panel
        Bitmap shown = Bitmap.createBitmap(panel.getView().getWidth(), panel.getView().getHeight(), Bitmap.Config.ARGB_8888);
        panel.getView().draw(new Canvas(shown));
        assertTrue(Color.alpha(shown.getPixel((xs[1] + xs[3]) / 2, y)) > 0);
        // the engine got the stroke: its points (placed after the screen size), then the stroke end
        assertEquals(1, strokes.size());
        short[] points = strokes.get(0);
        int dx = AppContext.getCachedWidth();
        int dy = AppContext.getCachedHeight();
        assertEquals(xs[0] + dx, points[0]);
        assertEquals(y + dy, points[1]);
        int end = 2;
        while (points[end] != -1) {
            end += 2;
        }
        assertEquals(xs[xs.length - 1] + dx, points[end - 2]);
        assertEquals(y + dy, points[end - 1]);
        assertTrue(end >= 2 * xs.length);
    }

    @Test
    public void writtenCharacterIsOfferedAndTappedIntoTheEditor() throws Exception {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        ImeService ime = kb.ime;
        HandWritingPanel panel = switchToHandwriting(ime);
        Rect board = writingArea(ime.softKeyboardView.currentPanel);
        // the panel lies over the candidate bar too: its keys stand below the bar
        board.offset(0, panel.getView().getHeight() - ime.softKeyboardView.getHostView().getHeight());

        // a horizontal stroke, then a vertical one crossing it (十 in the shipped data: classes 1, 2)
        int x = board.centerX();
        int y = board.centerY();
        stroke(panel, x - 60, y, x + 60, y);
        stroke(panel, x, y - 60, x, y + 60);
        // after the tracer's timeout the candidate bar shows the characters of these strokes
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        CandidateBar bar = ime.candidateView.candidateList;
        assertEquals("十", bar.getCellData(0).value);
        // then the other characters of these strokes, then those they begin
        assertEquals("丁", bar.getCellData(1).value);
        assertEquals("土", bar.getCellData(2).value);

        // a tap on the first puts it in the editor
        View candidates = ime.candidateView.getHostView();
        candidates.draw(new Canvas(Bitmap.createBitmap(candidates.getWidth(), candidates.getHeight(), Bitmap.Config.ARGB_8888)));
        kb.tap(candidates, ReflectionHelpers.<List<Rect>>getField(bar, "slots").get(0));
        assertEquals("十", kb.editor.getText().toString());

        // the next character: one horizontal stroke is 一, and its tap follows 十 in the editor
        stroke(panel, x - 60, y, x + 60, y);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("一", bar.getCellData(0).value);
        candidates.draw(new Canvas(Bitmap.createBitmap(candidates.getWidth(), candidates.getHeight(), Bitmap.Config.ARGB_8888)));
        kb.tap(candidates, ReflectionHelpers.<List<Rect>>getField(bar, "slots").get(0));
        assertEquals("十一", kb.editor.getText().toString());
    }

    /** A stroke touched on the panel's window. */
    private static void stroke(HandWritingPanel panel, int x0, int y0, int x1, int y1) {
        View view = panel.getView().getRootView();
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, x0, y0);
        for (int i = 1; i < 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, down, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        touch(view, MotionEvent.ACTION_UP, down, x1, y1);
    }

    private static Rect writingArea(KeyboardPanel keys) {
        for (CandidateItem key : keys.candidates) {
            if (key != null && key.code == 983093) {
                return key.bounds;
            }
        }
        throw new AssertionError("no writing area");
    }

    private static void touch(View view, int action, long down, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }
}
