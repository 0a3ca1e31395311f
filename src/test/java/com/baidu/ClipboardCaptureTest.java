package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;

import com.baidu.input_heisha.ImeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** J14: a copy made in any app while the keyboard runs is kept as a clipboard record. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardCaptureTest {

    @Before
    public void forgetEarlierKeyboards() {
        // The watcher and the record store are process-wide; an earlier test's service left them
        // bound to its own (now gone) application.
        ReflectionHelpers.setStaticField(ClipboardWatcher.class, "clipListener", null);
        ReflectionHelpers.setStaticField(ClipboardWatcher.class, "receiverRegistered", false);
        ReflectionHelpers.setStaticField(ClipboardWatcher.class, "lastClipText", null);
        ReflectionHelpers.setStaticField(RecordSaver.class, "instance", null);
        ReflectionHelpers.setStaticField(ClipboardNotifier.class, "sInstance", null);
    }

    @Test
    public void copiedTextIsSavedAsNewestRecordAndBlankCopyIsNot() {
        Application app = RuntimeEnvironment.getApplication();
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        // The host shows the keyboard window: the service starts watching the clipboard.
        ime.onWindowShown();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(ClipboardManager.class);

        clipboard.setPrimaryClip(ClipData.newPlainText("copy", "明天下午三点见"));
        ShadowLooper.idleMainLooper();
        assertEquals("明天下午三点见", RecordSaver.getInstance(app).getRecords().get(0));
        assertTrue(ClipboardWatcher.hasSavedRecord());

        // A blank copy (what a cleared record leaves behind) is not saved.
        ClipboardUtils.copyToClipboard(app, "   ");
        ShadowLooper.idleMainLooper();
        assertEquals("   ", ClipboardUtils.getClipboardText(app).toString());
        assertEquals(1, RecordSaver.getInstance(app).count());
    }
}
