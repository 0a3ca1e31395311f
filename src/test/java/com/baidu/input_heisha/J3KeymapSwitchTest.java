package com.baidu.input_heisha;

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

import com.baidu.CandidateItem;
import com.baidu.KeyboardPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keyshidden-nokeys")
public class J3KeymapSwitchTest {

    @Test
    public void probe() {
        Application application = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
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
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        p(ime, "start");
        for (byte code : new byte[] {0, 3, 4, 0, 17, 33, 34, 35, 37}) {
            try {
                ime.switchKeymapByOptionId(code);
                ShadowLooper.idleMainLooper();
                p(ime, "after " + code);
            } catch (Throwable t) {
                System.out.println("DBG " + code + " threw " + t);
                t.printStackTrace(System.out);
            }
        }
    }

    private static void p(ImeService ime, String what) {
        KeyboardPanel panel = ime.softKeyboardView.currentPanel;
        StringBuilder keys = new StringBuilder();
        if (panel != null && panel.candidates != null) {
            for (CandidateItem k : panel.candidates) {
                if (k != null) keys.append(k.mainCode < 0x10000 ? String.valueOf((char) k.mainCode) : "#");
            }
        }
        System.out.println("DBG " + what + ": type=" + ime.imeState.type + " panel=" + (panel == null ? null : panel.getClass().getSimpleName() + "/" + panel.keyboardType) + " keys=" + keys + " cur=" + com.baidu.KeymapSelector.getCurrentKeymap());
    }
}
