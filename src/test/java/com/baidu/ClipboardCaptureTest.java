package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.app.NotificationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.ImeUserExperienceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** A copy made in any app while the keyboard runs is kept as a clipboard record. */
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

    @Test
    public void quickPasteCardShowsTheCopyAndATapPastesIt() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("copy", "周五交报告"));
        ShadowLooper.idleMainLooper();
        // Back in a text field: the host starts input and shows the keyboard again.
        kb.ime.hideWindow();
        kb.startInput();
        kb.ime.showWindow(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ViewGroup card = (ViewGroup) AppContext.popupContainer.getChildAt(0);
        assertEquals("周五交报告", ((TextView) card.getChildAt(1)).getText().toString());
        card.performClick();
        assertEquals("周五交报告", kb.editor.getText().toString());
    }

    @Test
    public void tappingTheClipboardNotificationReachesTheKeyboard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        ime.onWindowShown();
        ((ClipboardManager) app.getSystemService(ClipboardManager.class)).setPrimaryClip(ClipData.newPlainText("copy", "会议室B"));
        ShadowLooper.idleMainLooper();

        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4369).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(ImeUserExperienceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
