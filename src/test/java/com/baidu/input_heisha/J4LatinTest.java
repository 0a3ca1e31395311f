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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.ComponentRegistry;
import com.baidu.InputCoreManager;
import com.baidu.InputTypeItem;
import com.baidu.Language;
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

/** J4: the user picks English on the keyboard; typed letters become words, with suggestions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keyshidden-nokeys")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J4LatinTest {

    @Test
    public void englishTyping() {
        EditText editor = startOnEditor();
        ImeService ime = (ImeService) InputCoreManager.imeService;
        ComponentRegistry registry = ComponentRegistry.getInstance();
        Language english = registry.getLanguage("en_US");
        // The user taps English in the keyboard's input-type list.
        new InputTypeItem(english.getInputTypes().get(0),
                registry.getLayoutRepository(InputCoreManager.isPortrait)).apply();
        ShadowLooper.idleMainLooper();
        System.out.println("latin mode " + InputCoreManager.isLatinMode() + " subtype "
                + SubtypeManager.getCurrentSubtype() + " kbext " + InputCoreManager.mKeyboardExt
                + " panel " + ime.softKeyboardView.currentPanel);
        InputCoreManager.latinManager.onHintInput("hello. ");
        ShadowLooper.idleMainLooper();
        Object kem = ReflectionHelpers.getField(InputCoreManager.latinManager, "mKeyboardExtManager");
        System.out.println("editor '" + editor.getText() + "' shift " + ReflectionHelpers.callInstanceMethod(kem, "getKeyboardShiftMode")
                + " intlskin " + com.baidu.SkinManager.getSkin().isInternationalSkin() + " special " + com.baidu.ThemeMode.isSpecialSkin()
                + " bar " + ime.softKeyboardView.candidateView);
        com.baidu.facemoji.input.InputAttributes at = com.baidu.facemoji.input.settings.InputSettings.getInstance().getInputAttributes();
        System.out.println("caps " + ReflectionHelpers.callInstanceMethod(InputCoreManager.latinManager, "getCurrentAutoCapsState")
                + " flags " + (at == null ? "noattr" : at.getCapsFlags()) + " ei " + ime.getCurrentInputEditorInfo().inputType
                + " icCaps " + ime.getCurrentInputConnection().getCursorCapsMode(android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES));
        InputCoreManager.latinManager.onHintInput("hel");
        ShadowLooper.idleMainLooper();
        System.out.println("editor '" + editor.getText() + "' words " + ime.imeController.getCandidateManager().getSuggestedWords());
    }

    private static EditText startOnEditor() {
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
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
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
