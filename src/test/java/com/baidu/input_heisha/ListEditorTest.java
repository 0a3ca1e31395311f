package com.baidu.input_heisha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.baidu.KbMiscKeyboard;
import com.baidu.ListStore;
import com.baidu.PathManager;
import com.baidu.input.ImeListEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The list's action (106) hides the keyboard window, which opens the list editor screen
 * (launch key, list type and the list's lines); the screen saves the edited list for its type.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListEditorTest {

    @Test
    public void hidingTheWindowOpensTheListEditor() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        // Action 106 (a long press on the panel's list) asks for the editor and hides the window.
        kb.ime.imeController.dispatchAction(106);
        ShadowLooper.idleMainLooper();
        assertFalse(kb.ime.isInputViewShown());

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImeListEditorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(48424, next.getIntExtra("key", 0));
        assertEquals(kb.ime.imeState.typeGroup, next.getIntExtra("langtype", -1));

        // The screen opens with the launch key (without it, it closes at once).
        ImeListEditorActivity screen = Robolectric.buildActivity(ImeListEditorActivity.class, next).setup().get();
        assertFalse(screen.isFinishing());
        assertNotNull(screen.findViewById(R.id.editor));
        assertTrue(Robolectric.buildActivity(ImeListEditorActivity.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void editedListIsSavedForItsListType() {
        // The screen as the keyboard opens it for a list keyboard (list type 16 and its lines).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeListEditorActivity.class);
        intent.putExtra("key", 48424);
        intent.putExtra("langtype", 16);
        intent.putExtra("label", new String[]{"www.", ".com"});
        ImeListEditorActivity screen = Robolectric.buildActivity(ImeListEditorActivity.class, intent).setup().get();
        EditText lines = (EditText) screen.findViewById(R.id.editor);
        assertEquals("www.\n.com", lines.getText().toString());

        lines.append("\n.cn");
        screen.findViewById(R.id.ok).performClick();
        assertTrue(screen.isFinishing());
        assertArrayEquals(new String[]{"www.", ".com", ".cn"}, ListStore.loadEntries((byte) 16));
    }

    @Test
    public void savingOneListKeepsTheOtherListsOfTheFile() throws Exception {
        // The file as an earlier run left it, holding list 17 ("http://", "ftp://"); this run has
        // not read it yet.
        byte[] lines = "http://\nftp://".getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[lines.length + 3];
        record[0] = 17;
        record[2] = (byte) lines.length;
        System.arraycopy(lines, 0, record, 3, lines.length);
        File file = new File(PathManager.getInstance().getPrivateFilesPath("mylist"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), record);
        ReflectionHelpers.setStaticField(ListStore.class, "loaded", false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeListEditorActivity.class);
        intent.putExtra("key", 48424);
        intent.putExtra("langtype", 16);
        intent.putExtra("label", new String[]{"www."});
        ImeListEditorActivity screen = Robolectric.buildActivity(ImeListEditorActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editor)).append("\n.com");
        screen.findViewById(R.id.ok).performClick();

        // Read back as the next run reads the file.
        ReflectionHelpers.setStaticField(ListStore.class, "loaded", false);
        assertArrayEquals(new String[]{"www.", ".com"}, ListStore.loadEntries((byte) 16));
        assertArrayEquals(new String[]{"http://", "ftp://"}, ListStore.loadEntries((byte) 17));
    }
}
