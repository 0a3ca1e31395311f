package com.baidu.input_heisha;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
public class ImeStart {

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + application.getClass().getName());

        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(application);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        View inputView = ime.onCreateInputView();
        ime.onStartInputView(info, false);
        System.out.println("Input view: " + (inputView == null ? "none" : inputView.getClass().getName()));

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

    private static void show(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println(activity.getClass().getSimpleName() + ": "
                + (activity.isFinishing() ? "finished" : "shown") + ", title \""
                + activity.getTitle() + "\"" + (next == null ? "" : ", started "
                + next.getComponent()));
    }
}
