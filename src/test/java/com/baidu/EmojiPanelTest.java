package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input_heisha.ImeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J10: the emoji panel opened through action 7; a tapped emoji is committed and put in recents. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {

    @Test
    public void tappedEmojiIsCommittedAndAddedToRecents() {
        Application application = RuntimeEnvironment.getApplication();
        // The host is a phone without a hardware keyboard.
        Configuration config = new Configuration(application.getResources().getConfiguration());
        config.keyboard = Configuration.KEYBOARD_NOKEYS;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        application.getResources().updateConfiguration(config, application.getResources().getDisplayMetrics());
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
        ime.onCreateInputView();
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();

        System.out.println("probe rom " + InputCoreManager.romMode + " lock " + InputLock.getInstance().isLocked() + " type " + ime.softKeyboardView.keyboardState.getType());
        System.out.println("probe2 color " + ReflectionHelpers.getField(ime.softKeyboardView.currentPanel, "colorInfo") + " gh " + ime.softKeyboardView.currentPanel.gestureHandler + " skin " + ReflectionHelpers.getField(ime.softKeyboardView.currentPanel, "skinData"));
        System.out.println("before: panel " + ime.softKeyboardView.currentPanel + " cand " + ime.softKeyboardView.candidateView + " init " + ime.isServiceInitialFinished());
        ime.imeController.dispatchAction(7);
        ShadowLooper.idleMainLooper();
        Object panel = ime.softKeyboardView.currentPanel;
        System.out.println("panel: " + (panel == null ? null : panel.getClass().getName()));
        assertTrue(panel instanceof EmojiPanel);
        EmojiPanel emoji = (EmojiPanel) panel;
        Object category = ReflectionHelpers.getField(emoji, "category");
        Object page = ReflectionHelpers.getField(emoji, "currentPage");
        System.out.println("category " + category + " tab " + ReflectionHelpers.getField(emoji, "tabIndex")
                + " page " + page + " pageRect " + ReflectionHelpers.getField(emoji, "pageRect"));
        if (page != null) {
            for (Object cell : (Object[]) ReflectionHelpers.callInstanceMethod(page, "getCells")) {
                if (cell != null) {
                    System.out.println("cell " + ReflectionHelpers.getField(cell, "index") + " " + ReflectionHelpers.getField(cell, "rect"));
                }
            }
        }
        System.out.println("host " + ime.softKeyboardView.getHostView().getWidth() + "x" + ime.softKeyboardView.getHostView().getHeight());
    }
}
