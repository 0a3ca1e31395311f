package com.baidu;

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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input_heisha.ImeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.TimeUnit;

/** The keyboard of the keyboard tests: the service started on an EditText, as the host does it. */
public final class KbMiscKeyboard {
    public final ImeService ime;
    public final EditText editor;
    public final EditorInfo info;

    private KbMiscKeyboard(ImeService ime, EditText editor, EditorInfo info) {
        this.ime = ime;
        this.editor = editor;
        this.info = info;
    }

    /** A phone without a hardware keyboard, the service created and started on a text field. */
    public static KbMiscKeyboard start() {
        Application application = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.keyboard = Configuration.KEYBOARD_NOKEYS;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());

        // As in a fresh process: the popup container is built for this service (tests share statics).
        AppContext.popupContainer = null;
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(application);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        KbMiscKeyboard kb = new KbMiscKeyboard(ime, editor, info);
        kb.startInput();
        ime.onCreateInputView();
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
        return kb;
    }

    /**
     * As start(), but the host shows the keyboard's window as it does on a device: it gives the
     * service its window token, starts input and shows the window, so the keyboard is laid out.
     */
    public static KbMiscKeyboard shown() {
        Application application = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.keyboard = Configuration.KEYBOARD_NOKEYS;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        AppContext.popupContainer = null;
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        // Robolectric has no display area for attachToken, so the token is set where it puts it.
        Binder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        EditText editor = new EditText(application);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        KbMiscKeyboard kb = new KbMiscKeyboard(ime, editor, info);
        kb.startInput();
        ime.showWindow(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return kb;
    }

    /** The letters touched one after another on the soft keyboard's current panel. */
    public void type(String letters) {
        View keyboard = ime.softKeyboardView.getHostView();
        for (char c : letters.toCharArray()) {
            tap(keyboard, keyRect(ime.softKeyboardView.currentPanel, c));
        }
    }

    /** Where the panel's key for c stands. */
    public static Rect keyRect(KeyboardPanel panel, int c) {
        for (CandidateItem key : panel.candidates) {
            if (key != null && key.mainCode == c) {
                return key.bounds;
            }
        }
        throw new AssertionError("no key " + c);
    }

    /** A finger on the middle of rect for 50 ms. */
    public void tap(View view, Rect rect) {
        touch(view, rect, 50);
    }

    /** A finger held on the middle of rect for the given time, then lifted. */
    public void touch(View view, Rect rect, long millis) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + millis, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        // The key goes to the engine on the input thread; its result comes back to the main one.
        ime.imeController.waitForLoader();
        ShadowLooper.idleMainLooper();
    }

    /** The host starts input on the editor again (e.g. the field is focused anew). */
    public void startInput() {
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
    }
}
