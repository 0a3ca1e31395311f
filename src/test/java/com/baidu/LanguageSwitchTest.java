package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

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

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The system language changes to Chinese (Taiwan); the keyboard offers to switch to zhuyin. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keyshidden-nokeys")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageSwitchTest {

    @Test
    public void localeChangeOffersTheMatchingKeymap() {
        Application app = RuntimeEnvironment.getApplication();
        // A phone without a hardware keyboard, the keyboard's permissions granted, the IME window
        // given its token by the system and shown on a text field (as in ImeStart).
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
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        startInput(ime, connection, info);
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();

        // The user changes the phone's language.
        Configuration changed = new Configuration(app.getResources().getConfiguration());
        changed.setLocale(Locale.TAIWAN);
        ime.onConfigurationChanged(changed);
        // The next editor that starts shows the prompt.
        startInput(ime, connection, info);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // The prompt stands over the keyboard.
        ImePopupContainer popup = InputCoreManager.popupContainer;
        assertTrue(popup.isShowing());
        assertTrue(popup.getPopupHandler() instanceof LanguageSwitchDialog);

        // It stands at the bottom of the popup spanning the screen, over the keys, its buttons
        // light under their dark words.
        View ok = popup.getPopupHandler().getView().findViewById(R.id.language_switch_dialog_switch);
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        assertTrue(at[1] >= popup.getHeight() - ime.softKeyboardView.getHostView().getHeight());
        Bitmap face = Bitmap.createBitmap(ok.getWidth(), ok.getHeight(), Bitmap.Config.ARGB_8888);
        ok.draw(new Canvas(face));
        int back = face.getPixel(2, 2);
        assertTrue(Color.red(back) + Color.green(back) + Color.blue(back) > 600);
        assertTrue(Color.red(((Button) ok).getCurrentTextColor()) < 100);

        ok.performClick();
        ShadowLooper.idleMainLooper();
        ComponentRegistry registry = ComponentRegistry.getInstance();
        assertEquals("注音", registry.getKeymaps(InputCoreManager.isPortrait)
                .getKeymap(registry.getCurrentLanguage()).getLocale());
        assertFalse(popup.isShowing());
    }

    private static void startInput(ImeService ime, InputConnection connection, EditorInfo info) {
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
    }
}
