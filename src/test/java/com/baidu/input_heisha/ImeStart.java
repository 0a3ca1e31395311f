package com.baidu.input_heisha;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.inputmethodservice.InputMethodService;
import android.provider.Settings;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.ImeMainConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The program's start under Robolectric, its host here: `mvn -B -ntp test -Dtest=ImeStart`.
 * The host's part is done by hand: the Application from the manifest, the IME service on a plain
 * text field (its InputConnection comes from an EditText), typed keys, then the launcher and the
 * settings screen. It prints what it sees.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keyshidden-nokeys") // a phone without a hardware keyboard: the soft keyboard shows
public class ImeStart {

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + application.getClass().getName());

        // No hardware keyboard: Android then reports it hidden (Robolectric's qualifiers leave
        // hardKeyboardHidden undefined).
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
        // The user has granted what the keyboard asks for at its first show (else it requests
        // them and stays hidden).
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        // The system hands the IME its window token before the first input starts (attachToken;
        // Robolectric has no display area to attach the window context to, so the token is set
        // where attachToken puts it).
        Binder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        EditText editor = new EditText(application);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        // The host shows the IME window (showWindow starts the input view), then lays it out.
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        View inputView = ime.getKeymapViewManager().getInputView();
        dump(ime.getWindow().getWindow().getDecorView(), "");
        com.baidu.KeyboardPanel dp = ime.softKeyboardView.currentPanel;
        System.out.println("DBG panel=" + (dp == null ? null : dp.getClass().getName() + " type=" + dp.keyboardType + " keys=" + (dp.candidates == null ? -1 : dp.candidates.length)) + " romMode=" + com.baidu.InputCoreManager.romMode + " vh=" + com.baidu.InputCoreManager.viewHeight + " vw=" + com.baidu.InputCoreManager.viewWidth + " dw=" + com.baidu.InputCoreManager.displayWidth + " sInst=" + com.baidu.KeyMapSkin.sInstance + " sw=" + com.baidu.ImeEnv.screenWidth + " kl=" + com.baidu.InputCoreManager.keyboardLeft + " kr=" + com.baidu.InputCoreManager.keyboardRight + " wp=" + com.baidu.ImeGlobals.widthPercent + " float=" + com.baidu.ImeGlobals.isFloating() + " mini=" + com.baidu.ImeGlobals.miniMapMode);
        if (dp != null && dp.candidates != null) for (com.baidu.CandidateItem k : dp.candidates) if (k != null) System.out.println("DBG key " + k.bounds + " code=" + k.code + " main=" + k.mainCode + " text=" + k.text + " ch=" + (int) k.chars[0]);
        System.out.println("Input view: " + (inputView == null ? "none" : inputView.getClass().getName()
                + " " + inputView.getWidth() + "x" + inputView.getHeight()
                + (inputView.isShown() ? ", shown" : ", not shown")));

        for (char c : "nihao ".toCharArray()) {
            int code = c == ' ' ? KeyEvent.KEYCODE_SPACE : KeyEvent.KEYCODE_A + (c - 'a');
            ime.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            ime.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Typed \"nihao \"; the editor holds: \"" + editor.getText() + "\"");

        // The host's part of a user enabling and choosing the keyboard in the system settings.
        Shadows.shadowOf(application.getSystemService(InputMethodManager.class))
                .setEnabledInputMethodInfoList(java.util.Collections.singletonList(new InputMethodInfo(
                        application.getPackageName(), ImeService.class.getName(), "输入法",
                        ImeMainConfigActivity.class.getName())));
        Settings.Secure.putString(application.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, application.getPackageName() + "/.ImeService");
        show(Robolectric.buildActivity(ImeAppMainActivity.class).setup().get());
        show(Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get());
    }

    private static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }

    private static void show(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println(activity.getClass().getSimpleName() + ": "
                + (activity.isFinishing() ? "finished" : "shown") + ", title \""
                + activity.getTitle() + "\"" + (next == null ? "" : ", started "
                + next.getComponent()));
    }
}
