package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.text.InputType;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.ComponentRegistry;
import com.baidu.InputCoreManager;
import com.baidu.InputTypeItem;
import com.baidu.Language;
import com.baidu.SubtypeTreeBuilder;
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

/**
 * J4: the user picks English in the keyboard's input-type list; letters (given to the Latin
 * manager as the soft keyboard gives them) compose a word, the suggestion strip offers the words
 * the user typed before, a picked suggestion is committed, and moving the cursor ends the word.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keyshidden-nokeys")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J4LatinTest {

    @Test
    public void englishWordsAreSuggestedAndPicked() {
        EditText editor = startOnEditor(InputType.TYPE_CLASS_TEXT);
        ImeService ime = (ImeService) InputCoreManager.imeService;
        pickLanguage("en_US");
        assertTrue(InputCoreManager.isLatinMode());
        assertEquals("en_US", SubtypeManager.getCurrentSubtype().getLocaleValue());

        LatinManager latin = InputCoreManager.latinManager;
        type(latin, "hello ");
        assertEquals("hello ", editor.getText().toString());

        type(latin, "he");
        assertEquals("hello he", editor.getText().toString());
        // The strip: the typed word first, then the word the user typed before.
        SuggestedWords words = ime.imeController.getCandidateManager().getSuggestedWords();
        assertEquals("he", words.getInfo(0).getWord());
        assertEquals("hello", words.getInfo(1).getWord());

        // A tap on the suggestion (ThreeWordSuggestionView hands it to the manager).
        latin.pickSuggestionManually(words.getInfo(1));
        ShadowLooper.idleMainLooper();
        assertEquals("hello hello ", editor.getText().toString());
        assertTrue(ime.imeController.getCandidateManager().getSuggestedWords().isEmpty());

        // The user types "wo", then taps at the start of the field: the word stays as typed.
        type(latin, "wo");
        int end = editor.getText().length();
        assertTrue(BaseInputConnection.getComposingSpanStart(editor.getText()) >= 0);
        editor.setSelection(0);
        ime.onUpdateSelection(end, end, 0, 0, end - 2, end);
        ShadowLooper.idleMainLooper();
        assertEquals("hello hello wo", editor.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));
        assertTrue(ime.imeController.getCandidateManager().getSuggestedWords().isEmpty());
    }

    /** Letters as the soft keyboard hands them to the Latin manager. */
    static void type(LatinManager latin, String text) {
        latin.onHintInput(text);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The language is installed (J51's install adds a downloaded language; its dictionary server
     * can't be reached here, so the language is added as that install adds it), then the user
     * taps its input type in the keyboard's input-type list.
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
        ShadowLooper.idleMainLooper();
        return editor;
    }
}
