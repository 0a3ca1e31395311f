package com.baidu;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.ImeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "keyshidden-nokeys")
public class J6ProbeArkbTest {
    @Test
    public void probe() throws Exception {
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
        System.out.println("PROBE panel0 " + ime.softKeyboardView.currentPanel.getClass().getSimpleName() + " hw=" + AppContext.hasHandWritingFile() + " bubble0=" + ime.softKeyboardView.bubbleView + " tf=" + ime.imeState.getTypeFlag());

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_KEYWRITE, "hw", null).execute();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String cache = PathManager.getInstance().getPrivateCachePath(ResourceStrings.iptFiles[24]);
        System.out.println("PROBE cache " + cache);
        FileOutputStream out = new FileOutputStream(cache);
        out.write(new byte[]{1, 0, 0, 0, 5, 6, 7, 8});
        out.close();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && !AppContext.hasHandWritingFile(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE after import hw=" + AppContext.hasHandWritingFile() + " panel " + ime.softKeyboardView.currentPanel.getClass().getSimpleName()
                + " bubble=" + ime.softKeyboardView.bubbleView + " typeFlag=" + ime.imeState.getTypeFlag() + " shown=" + ime.softKeyboardView.isShown());
        ime.hideWindow();
        ShadowLooper.idleMainLooper();
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, true));
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE after switch1 panel " + ime.softKeyboardView.currentPanel.getClass().getSimpleName()
                + " bubble=" + ime.softKeyboardView.bubbleView + " typeFlag=" + ime.imeState.getTypeFlag() + " cur=" + KeymapSelector.getCurrentKeymap());
        CandidateWindowView panel = (CandidateWindowView) ime.softKeyboardView.bubbleView;
        android.widget.PopupWindow pw = ReflectionHelpers.getField(panel, "popupWindow");
        System.out.println("PROBE popup showing=" + (pw == null ? "null" : pw.isShowing()) + " size " + panel.getWidth() + "x" + panel.getHeight() + " recType=" + HandWritingState.recognitionType + " attached=" + panel.isAttachedToWindow());
        long t = android.os.SystemClock.uptimeMillis();
        int x0 = 300, y0 = Math.max(50, panel.getHeight() / 2);
        panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x0 + i * 20, y0 + i * 5, 0));
        }
        panel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x0 + 200, y0 + 50, 0));
        HandwritingTracer tr = (HandwritingTracer) panel.getEventHandler();
        System.out.println("PROBE after stroke empty=" + tr.isEmpty() + " canvasEmpty=" + tr.isCanvasEmpty() + " hasDraw=" + panel.isTouchable());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("PROBE after timeout empty=" + tr.isEmpty() + " canvasEmpty=" + tr.isCanvasEmpty() + " editor='" + editor.getText() + "'");
        ime.switchKeymapByOptionId((byte) 2);
        ShadowLooper.idleMainLooper();
        System.out.println("PROBE after switch panel " + ime.softKeyboardView.currentPanel.getClass().getSimpleName()
                + " bubble=" + ime.softKeyboardView.bubbleView + " typeFlag=" + ime.imeState.getTypeFlag());
    }
}
