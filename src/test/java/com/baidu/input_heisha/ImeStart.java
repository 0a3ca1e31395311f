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
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.CandidateBar;
import com.baidu.CandidateItem;
import com.baidu.KeyboardPanel;
import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.ImeMainConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

/**
 * The program's start under Robolectric, its host here: `mvn -B -ntp test -Dtest=ImeStart`.
 * The host's part is done by hand: the Application from the manifest, the IME service on a plain
 * text field (its InputConnection comes from an EditText), its window shown and laid out at the
 * screen size, keys touched on the soft keyboard, then the launcher and the settings screen. It
 * prints what it sees.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // keys are drawn to bitmaps, clipped as on a device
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
        // What the keyboard does after it shows (posted work, the first layout) runs before the
        // first touch, as on a device where a person needs a moment to start typing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View inputView = ime.getKeymapViewManager().getInputView();
        System.out.println("Input view: " + (inputView == null ? "none" : inputView.getClass().getName()
                + " " + inputView.getWidth() + "x" + inputView.getHeight()
                + (inputView.isShown() ? ", shown" : ", not shown")));
        View keyboard = ime.softKeyboardView.getHostView();
        System.out.println("Soft keyboard: " + ime.softKeyboardView.getClass().getName() + " "
                + keyboard.getWidth() + "x" + keyboard.getHeight() + ", panel "
                + ime.softKeyboardView.currentPanel.getClass().getSimpleName());

        // Touch "nihao" on the soft keyboard, at each key's rect as the keymap gives it.
        for (char c : "nihao".toCharArray()) {
            tap(ime, keyboard, keyRect(ime.softKeyboardView.currentPanel, c));
        }
        System.out.println("Touched \"nihao\"; the editor holds: \"" + editor.getText() + "\""
                + (BaseInputConnection.getComposingSpanStart(editor.getText()) >= 0 ? " (composing)" : ""));

        // The candidate bar shows the engine's candidates in the candidate view above the keys; a
        // tap there on the first one commits it (once the frame is drawn).
        CandidateBar bar = ime.candidateView.candidateList;
        StringBuilder words = new StringBuilder();
        for (int i = 0; bar != null && i < bar.getCandidateCount(); i++) {
            words.append(i == 0 ? "" : ", ").append(bar.getCellData(i).value);
        }
        System.out.println("Candidate bar: " + (bar == null ? "none" : bar.getClass().getSimpleName()
                + " [" + words + "]"));
        if (bar != null && bar.getCandidateCount() > 0) {
            View candidates = ime.candidateView.getHostView();
            System.out.println("Candidate view: " + candidates.getWidth() + "x" + candidates.getHeight()
                    + (candidates.isShown() ? ", shown" : ", not shown"));
            candidates.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(candidates.getWidth(),
                    Math.max(1, candidates.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
            tap(ime, candidates, ReflectionHelpers.<java.util.List<Rect>>getField(bar, "slots").get(0));
        }
        System.out.println("Tapped the first candidate; the editor holds: \"" + editor.getText() + "\""
                + (BaseInputConnection.getComposingSpanStart(editor.getText()) >= 0 ? " (composing)" : ""));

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

    /** The rect of the panel's key that types the character. */
    private static Rect keyRect(KeyboardPanel panel, char c) {
        for (CandidateItem key : panel.candidates) {
            if (key != null && key.mainCode == c) {
                return key.bounds;
            }
        }
        throw new AssertionError("no key " + c);
    }

    /** A finger's touch at the rect's centre: down, then up 50 ms later. */
    private static void tap(ImeService ime, View view, Rect rect) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        // The key goes to the engine on the input thread; its result comes back to the main one.
        ime.imeController.waitForLoader();
        ShadowLooper.idleMainLooper();
    }

    private static void show(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        System.out.println(activity.getClass().getSimpleName() + ": "
                + (activity.isFinishing() ? "finished" : "shown") + ", title \""
                + activity.getTitle() + "\"" + (next == null ? "" : ", started "
                + next.getComponent()));
    }
}
