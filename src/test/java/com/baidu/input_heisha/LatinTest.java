package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.baidu.CandidateItem;
import com.baidu.ComponentRegistry;
import com.baidu.InputCoreManager;
import com.baidu.InputTypeItem;
import com.baidu.KeyboardPanel;
import com.baidu.Language;
import com.baidu.SubtypeTreeBuilder;
import com.baidu.ThreeWordSuggestionView;
import com.baidu.facemoji.LatinManager;
import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.facemoji.subtype.SubtypeManager;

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

import java.util.concurrent.TimeUnit;

/**
 * The user picks English in the keyboard's input-type list; the Latin keyboard is shown, its
 * touched letters compose a word, the suggestion strip offers the words the user typed before, a
 * picked suggestion is committed, and moving the cursor ends the word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keyshidden-nokeys")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LatinTest {

    @Test
    public void englishWordsAreSuggestedAndPicked() {
        EditText editor = startOnEditor(InputType.TYPE_CLASS_TEXT);
        ImeService ime = (ImeService) InputCoreManager.imeService;
        pickLanguage("en_US");
        assertTrue(InputCoreManager.isLatinMode());
        assertEquals("en_US", SubtypeManager.getCurrentSubtype().getLocaleValue());
        // The Latin keyboard is shown with its suggestion strip.
        assertTrue(ime.softKeyboardView.getHostView().isShown());
        assertTrue(ime.softKeyboardView.candidateView instanceof ThreeWordSuggestionView);

        LatinManager latin = InputCoreManager.latinManager;
        type(ime, "hello ");
        assertEquals("hello ", editor.getText().toString());

        type(ime, "he");
        assertEquals("hello he", editor.getText().toString());
        // The strip: the typed word first, then the word the user typed before.
        SuggestedWords words = ime.imeController.getCandidateManager().getSuggestedWords();
        assertEquals("he", words.getInfo(0).getWord());
        assertEquals("hello", words.getInfo(1).getWord());
        // The strip draws the words in its style group's dark text colour.
        assertTrue(darkPixels(ime.candidateView.getHostView()) > 20);

        // A tap on the suggestion (ThreeWordSuggestionView hands it to the manager).
        latin.pickSuggestionManually(words.getInfo(1));
        ShadowLooper.idleMainLooper();
        assertEquals("hello hello ", editor.getText().toString());
        assertTrue(ime.imeController.getCandidateManager().getSuggestedWords().isEmpty());

        // The user types "wo", then taps at the start of the field: the word stays as typed.
        type(ime, "wo");
        int end = editor.getText().length();
        assertTrue(BaseInputConnection.getComposingSpanStart(editor.getText()) >= 0);
        editor.setSelection(0);
        ime.onUpdateSelection(end, end, 0, 0, end - 2, end);
        ShadowLooper.idleMainLooper();
        assertEquals("hello hello wo", editor.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));
        assertTrue(ime.imeController.getCandidateManager().getSuggestedWords().isEmpty());
    }

    /**
     * An installed language gets its rows in the keyboard's input-type list; a tap switches to it,
     * and the 🌐 key goes on to the next installed language (here Chinese again).
     */
    @Test
    public void installedLanguageIsListedAndGlobeKeyCyclesOn() {
        com.baidu.KbMiscKeyboard kb = com.baidu.KbMiscKeyboard.shown();
        String spanish = SubtypeManager.getDisplayName(SubtypeManager.getSubtypeByLocale("es"));
        ComponentRegistry.getInstance().addLanguage(SubtypeTreeBuilder.buildLanguage(SubtypeManager.getSubtypeByLocale("es")));
        kb.tap(kb.ime.softKeyboardView.getHostView(), kb.ime.softKeyboardView.currentPanel.getInputTypeKeyRect());
        android.support.v7.widget.RecyclerView list = com.baidu.AppContext.popupContainer.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 320, list.getMeasuredHeight());
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView label = list.getChildAt(i).findViewById(R.id.tv_layout);
            row = label != null && label.getText().toString().startsWith(spanish) ? list.getChildAt(i) : row;
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("es", SubtypeManager.getCurrentSubtype().getLocaleValue());
        assertTrue(InputCoreManager.isLatinMode());

        kb.tap(kb.ime.softKeyboardView.getHostView(), keyRect(kb.ime.softKeyboardView.currentPanel, -10));
        assertTrue(SubtypeTreeBuilder.isChinese(ComponentRegistry.getInstance().getCurrentLanguage()));
        assertTrue(!InputCoreManager.isLatinMode());
    }

    /** The pixels of the view, drawn into a bitmap, that are opaque and dark (text of the skin). */
    static int darkPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int dark = 0;
        for (int p : pixels) {
            if (Color.alpha(p) > 200 && Color.red(p) + Color.green(p) + Color.blue(p) < 200) {
                dark++;
            }
        }
        return dark;
    }

    /** Touches on the keys of the keyboard shown (a space is the space bar). */
    static void type(ImeService ime, String text) {
        View keyboard = ime.softKeyboardView.getHostView();
        for (char c : text.toCharArray()) {
            Rect rect = keyRect(ime.softKeyboardView.currentPanel, c == ' ' ? SPACE_KEY : c);
            long time = SystemClock.uptimeMillis();
            keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
            ShadowLooper.idleMainLooper();
        }
    }

    /** The space bar's main code: a function key (0xF0000) with label state 24. */
    private static final int SPACE_KEY = 0xF0000 + 24;

    /** The key showing the character, or its capital on a shifted keyboard. */
    private static Rect keyRect(KeyboardPanel panel, int code) {
        for (CandidateItem key : panel.candidates) {
            if (key != null && (key.mainCode == code || key.mainCode == Character.toUpperCase(code))) {
                return key.bounds;
            }
        }
        throw new AssertionError("no key " + code);
    }

    /**
     * The language is installed (the language screen's install adds a downloaded language; its
     * dictionary server can't be reached here, so the language is added as that install adds it),
     * then the user taps its input type in the keyboard's input-type list.
     */
    static void pickLanguage(String locale) {
        ComponentRegistry registry = ComponentRegistry.getInstance();
        registry.addLanguage(SubtypeTreeBuilder.buildLanguage(SubtypeManager.getSubtypeByLocale(locale)));
        Language language = registry.getLanguage(locale);
        new InputTypeItem(language.getInputTypes().get(0),
                registry.getLayoutRepository(InputCoreManager.isPortrait)).apply();
        ShadowLooper.idleMainLooper();
    }

    /** The keyboard shown on a text field of the type, as in ImeStart. */
    static EditText startOnEditor(int inputType) {
        Application app = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        Binder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        EditText editor = new EditText(app);
        editor.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.showWindow(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return editor;
    }
}
