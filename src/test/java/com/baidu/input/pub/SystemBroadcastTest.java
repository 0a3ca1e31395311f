package com.baidu.input.pub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.InstalledPackageCache;
import com.baidu.input.ime.toucheffect.HeadsetPlugReceiver;
import com.baidu.input_heisha.ImeService;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The keyboard's window is shown, so its settings observer registers the receivers; a system
 * broadcast then reaches them and has its effect.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastTest {
    // The receivers are registered with this permission; the system (the sender here) holds it.
    private static final String PERMISSION = "com.baidu.input_heisha.permission.REGISTERRECEIVE";

    private Application app;

    @Before
    public void showKeyboard() {
        app = RuntimeEnvironment.getApplication();
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onCreateInputView();
        ime.onStartInputView(info, false);
        ime.onWindowShown();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void headsetPlugBroadcastUpdatesHeadsetState() {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1), PERMISSION);
        ShadowLooper.idleMainLooper();
        assertTrue(HeadsetPlugReceiver.headsetConnected);

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0), PERMISSION);
        ShadowLooper.idleMainLooper();
        assertFalse(HeadsetPlugReceiver.headsetConnected);
    }

    @Test
    public void packageBroadcastsUpdateInstalledPackages() {
        String pkg = "com.example.newapp";
        // The cache is built from the package manager first (the app is not installed).
        assertFalse(InstalledPackageCache.getInstance().containsAnyPackage(Collections.singletonList(pkg)));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)), PERMISSION);
        ShadowLooper.idleMainLooper();
        assertTrue(InstalledPackageCache.getInstance().containsAnyPackage(Collections.singletonList(pkg)));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)), PERMISSION);
        ShadowLooper.idleMainLooper();
        assertFalse(InstalledPackageCache.getInstance().containsAnyPackage(Collections.singletonList(pkg)));
    }
}
