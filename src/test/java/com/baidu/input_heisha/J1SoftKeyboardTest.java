package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.CandidateBar;
import com.baidu.CandidateItem;
import com.baidu.InputCoreManager;
import com.baidu.KeyboardPanel;
import com.baidu.input.pub.CoreString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** J1: pinyin touched on the soft keyboard of a phone without a hardware keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class J1SoftKeyboardTest {

    private ImeService ime;
    private EditText editor;

    @Before
    public void showKeyboard() {
        Application application = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        ime = Robolectric.buildService(ImeService.class).create().get();
        Binder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        editor = new EditText(application);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.showWindow(true);
        // What the keyboard does after it shows (posted work, the first layout) runs before the
        // first touch, as on a device where a person needs a moment to start typing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void touchedPinyinIsComposedOn26Keys() {
        View keyboard = ime.softKeyboardView.getHostView();
        // The soft keyboard is shown across the screen with the 26-key panel.
        assertTrue(keyboard.isShown());
        assertEquals(ime.getResources().getDisplayMetrics().widthPixels, keyboard.getWidth());
        assertEquals(26, letterKeys(ime.softKeyboardView.currentPanel));

        for (char c : "nihao".toCharArray()) {
            tap(keyboard, keyRect(ime.softKeyboardView.currentPanel, c));
        }
        // The touched pinyin stands in the editor as composing text.
        assertEquals("nihao", editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(editor.getText()));
        assertEquals(5, BaseInputConnection.getComposingSpanEnd(editor.getText()));
    }

    @Test
    public void tappedCandidateIsCommitted() {
        View keyboard = ime.softKeyboardView.getHostView();
        for (char c : "nihao".toCharArray()) {
            tap(keyboard, keyRect(ime.softKeyboardView.currentPanel, c));
        }
        // The candidate view's bar is the panel's bar, and it shows the engine's candidates.
        CandidateBar bar = ime.candidateView.candidateList;
        assertSame(ime.softKeyboardView.currentPanel.gestureHandler, bar);
        CoreString first = new CoreString();
        InputCoreManager.inputCore.PlGetStr(first, 0, 0);
        assertTrue(bar.getCandidateCount() > 0);
        assertEquals(first.value, bar.getCellData(0).value);

        // The bar stands in the candidate view right above the keys, as tall as the bar.
        View candidates = ime.candidateView.getHostView();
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
        tap(candidates, cell);
        assertEquals(first.value, editor.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));

        // What is touched next starts a new composition (the top row's q and i type, below the
        // bar), and the bar shows its candidates.
        for (char c : "qi".toCharArray()) {
            tap(keyboard, keyRect(ime.softKeyboardView.currentPanel, c));
        }
        assertEquals(first.value + "qi", editor.getText().toString());
        assertEquals(first.value.length(), BaseInputConnection.getComposingSpanStart(editor.getText()));
        InputCoreManager.inputCore.PlGetStr(first, 0, 0);
        assertEquals(first.value, bar.getCellData(0).value);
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

    private static Rect keyRect(KeyboardPanel panel, char c) {
        for (CandidateItem key : panel.candidates) {
            if (key != null && key.mainCode == c) {
                return key.bounds;
            }
        }
        throw new AssertionError("no key " + c);
    }

    private void tap(View view, Rect rect) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        // The key goes to the engine on the input thread; its result comes back to the main one.
        ime.imeController.waitForLoader();
        ShadowLooper.idleMainLooper();
    }
}
