package com.baidu.input_heisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.CancelCandController;
import com.baidu.CellStoreModel;
import com.baidu.KeyMapTable;
import com.baidu.KeymapPopup;
import com.baidu.WindowBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Pinyin typed on a hardware keyboard; DEL takes back a letter (the last one closes the popup); the popup shows the engine's
 * candidates, a digit commits the candidate of its number and the space the first one.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareKeyboardTest {

    @Test
    public void typedPinyinIsCommittedBySpace() throws Exception {
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        // The host's part: the window gets its token and is shown (for the candidates).
        Binder token = new Binder();
        ReflectionHelpers.setField(ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onStartInputView(info, false);
        ime.showWindow(true);
        // A word cell as the cell store installs it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "words.bcd");
        Files.write(file.toPath(), "hao \u597d\nhao \u53f7\n".getBytes(StandardCharsets.UTF_8));
        CellStoreModel.CellDescriptor words = new CellStoreModel.CellDescriptor(1, 7, 2, "words.bcd", null, null);
        words.path = file.getPath();
        assertTrue(words.checkFile());

        type(ime, "haoo");
        // The typed pinyin stands in the editor as composing text until a candidate is picked;
        // DEL inside it deletes its last letter.
        type(ime, "<");
        assertEquals("hao", editor.getText().toString());
        assertEquals(0, BaseInputConnection.getComposingSpanStart(editor.getText()));
        assertTrue(((CancelCandController) ime.getCurentState()).getPopup().isShowing());
        assertEquals("\u597d", ime.candidateView.candidateList.getCellData(0).value);
        type(ime, " ");
        assertEquals("\u597d", editor.getText().toString());
        assertFalse(((CancelCandController) ime.getCurentState()).getPopup().isShowing());
        type(ime, "hao2");
        assertEquals("\u597d\u53f7", editor.getText().toString());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(editor.getText()));
        type(ime, "x<"); // DEL takes the last letter: the popup closes with the composition
        assertFalse(((CancelCandController) ime.getCurentState()).getPopup().isShowing());
    }

    @Test
    public void aKeyTableWithMoreEntriesThanDeclaredLoads() {
        // The hardware key table as enterHardKeyboardMode loads it: one entry declared, two given.
        KeyMapTable table = new KeyMapTable();
        table.load("[GLO]\n12=1\n[KEY:29]\n[KEY:30]\n".getBytes(StandardCharsets.US_ASCII), true);
        assertTrue(table.isEnabled());
        assertEquals(29, table.findKeyEntry(29).keyId);
    }

    /** A popup placed again in the keyboard's frame while shown gives its id back when closed. */
    @Test
    public void popupPlacedAgainInTheFrameLeavesRoomForNewOnes() {
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        for (int i = 0; i < 64; i++) {
            KeymapPopup popup = new KeymapPopup(new View(ime), ime.getKeymapViewManager());
            popup.showAtLocation(null, 0, 0, 0);
            ime.getKeymapViewManager().getTouchableView().addWindow(popup, new WindowBounds(5, 5, 0, 0));
            popup.dismiss();
        }
        // two popups shown together both get into the frame
        View first = new View(ime);
        View second = new View(ime);
        new KeymapPopup(first, ime.getKeymapViewManager()).showAtLocation(null, 0, 0, 0);
        new KeymapPopup(second, ime.getKeymapViewManager()).showAtLocation(null, 0, 0, 0);
        assertTrue(first.getParent() != null && second.getParent() != null);
    }

    private static void type(ImeService ime, String keys) {
        for (char c : keys.toCharArray()) {
            int code = c == ' ' ? KeyEvent.KEYCODE_SPACE : c == '<' ? KeyEvent.KEYCODE_DEL
                    : c <= '9' ? KeyEvent.KEYCODE_0 + (c - '0') : KeyEvent.KEYCODE_A + (c - 'a');
            ime.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
            ime.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
            ime.imeController.waitForLoader();
            ShadowLooper.idleMainLooper();
        }
    }
}
