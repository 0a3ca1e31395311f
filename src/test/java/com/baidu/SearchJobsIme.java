package com.baidu;

import android.Manifest;
import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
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

/** The keyboard started on a phone (no hardware keys) over a text field, for the search and panel tests. */
final class SearchJobsIme {
    private SearchJobsIme() {
    }

    /**
     * Points the server setting at a stand-in server on this machine. The API client is made once
     * per process, so the one an earlier test in this JVM made is dropped, as a new process would.
     */
    static void serverAt(String url) {
        System.setProperty("ime.server.url", url);
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
    }

    /** Back to the default server setting, with no API client left pointing at a stopped server. */
    static void serverDefault() {
        System.clearProperty("ime.server.url");
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
    }

    static ImeService start(EditText editor, String packageName) {
        return start(editor, packageName, false);
    }

    /**
     * shown: the host also gives the keyboard its window token and shows its window (as
     * ImeStart does), so views posting work to themselves run it.
     */
    static ImeService start(EditText editor, String packageName, boolean shown) {
        Application application = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.keyboard = Configuration.KEYBOARD_NOKEYS;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());

        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        if (shown) {
            // The user has granted what the keyboard asks for at its first show.
            Shadows.shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_CONTACTS);
            Binder token = new Binder();
            ReflectionHelpers.setField(ime, "mToken", token);
            ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        }
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = packageName;
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        if (shown) {
            ime.showWindow(true);
        } else {
            ime.onCreateInputView();
            ime.onStartInputView(info, false);
        }
        ShadowLooper.idleMainLooper();
        return ime;
    }

    /**
     * The letters touched one after another on the soft keyboard, as KbMiscKeyboard types them
     * ('\b' is the delete key, function key 0xF0000 with label state 8).
     */
    static void type(ImeService ime, String letters) {
        View keyboard = ime.softKeyboardView.getHostView();
        for (char c : letters.toCharArray()) {
            Rect key = KbMiscKeyboard.keyRect(ime.softKeyboardView.currentPanel, c == '\b' ? 0xF0008 : c);
            long time = SystemClock.uptimeMillis();
            keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, key.centerX(), key.centerY(), 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            keyboard.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, key.centerX(), key.centerY(), 0));
            ime.imeController.waitForLoader();
            ShadowLooper.idleMainLooper();
        }
    }
}
