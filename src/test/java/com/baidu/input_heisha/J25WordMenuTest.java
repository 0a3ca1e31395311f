package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.CandidateBar;
import com.baidu.CandidateItem;
import com.baidu.InputCoreManager;
import com.baidu.KeyboardPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J25: a learned word is deleted through the word menu of the candidate bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class J25WordMenuTest {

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
    public void committedWordIsLearnedAndDeletedFromTheWordMenu() throws Exception {
        // A dictionary cell (as the cell store installs one) offers 你好 for "nihao".
        File cellFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "J25cell.txt");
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
        View keyboard = ime.softKeyboardView.getHostView();
        for (char c : letters.toCharArray()) {
            tap(keyboard, keyRect(ime.softKeyboardView.currentPanel, c));
        }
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
        long time = SystemClock.uptimeMillis();
        candidates.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY(), 0));
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        candidates.dispatchTouchEvent(MotionEvent.obtain(time, time + millis, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        ime.imeController.waitForLoader();
        ShadowLooper.idleMainLooper();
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
