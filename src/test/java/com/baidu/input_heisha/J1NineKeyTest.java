package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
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
import com.baidu.ComponentRegistry;
import com.baidu.InputCoreManager;
import com.baidu.InputLayout;
import com.baidu.KeyboardPanel;
import com.baidu.LayoutItem;
import com.baidu.LayoutRepository;
import com.baidu.LocaleResolver;
import com.baidu.SubtypeTreeBuilder;
import com.baidu.input.pub.PhraseInfo;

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

/** J1: pinyin touched on the 9-key soft keyboard, once the 9-key layout is picked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class J1NineKeyTest {

    private ImeService ime;
    private EditText editor;

    @Test
    public void digitsComposeOnNineKeys() {
        showKeyboard();
        // A phrase the user saved on the my-phrases screen (as its save button stores it).
        PhraseInfo phrase = new PhraseInfo();
        phrase.code = "nihao";
        phrase.word = "\u4f60\u597d";
        InputCoreManager.inputCore.PlPhraseEdit(phrase, (byte) 0);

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
            keyRect(panel, c);
        }
        for (CandidateItem key : panel.candidates) {
            assertFalse(key != null && key.mainCode >= 'a' && key.mainCode <= 'z');
        }

        // 6 4 4 2 6 spells "nihao": the engine offers the phrase first and the keys compose as
        // its letters; the bar shows the engine's candidates.
        for (char c : "64426".toCharArray()) {
            tap(keyRect(ime.softKeyboardView.currentPanel, c));
        }
        assertEquals("nihao", editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(editor.getText()));
        assertEquals(5, BaseInputConnection.getComposingSpanEnd(editor.getText()));
        CandidateBar bar = ime.candidateView.candidateList;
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
        for (char c : "64".toCharArray()) {
            tap(keyRect(ime.softKeyboardView.currentPanel, c));
        }
        // No word is spelled by them: the keys stay as typed, then come the letters of key 6.
        assertEquals("64", editor.getText().toString());
        CandidateBar bar = ime.candidateView.candidateList;
        assertEquals(4, bar.getCandidateCount());
        assertEquals("64", bar.getCellData(0).value);
        assertEquals("m", bar.getCellData(1).value);
        assertEquals("o", bar.getCellData(3).value);
    }

    private void showKeyboard() {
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
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static Rect keyRect(KeyboardPanel panel, char c) {
        for (CandidateItem key : panel.candidates) {
            if (key != null && key.mainCode == c) {
                return key.bounds;
            }
        }
        throw new AssertionError("no key " + c);
    }

    private void tap(Rect rect) {
        View keyboard = ime.softKeyboardView.getHostView();
        long time = SystemClock.uptimeMillis();
        keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        ime.imeController.waitForLoader();
        ShadowLooper.idleMainLooper();
    }
}
