package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.ActivityLauncher;
import com.baidu.ClipboardSettings;
import com.baidu.RecordSaver;
import com.baidu.input.ime.front.ClipExpandableListView;
import com.baidu.input.ime.front.clipboard.Record;
import com.baidu.input_heisha.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The clip list (code 69) shows the stored clips; its settings button opens the clip settings. */
@RunWith(RobolectricTestRunner.class)
public class ClipListTest {

    @Before
    public void freshRecordStore() {
        // The record store is process-wide; an earlier test left it bound to its own application.
        ReflectionHelpers.setStaticField(RecordSaver.class, "instance", null);
    }

    @Test
    public void listShowsStoredClipsAndSettingsSaveTheNumberKept() {
        Application app = RuntimeEnvironment.getApplication();
        RecordSaver.getInstance(app).save(new Record("第一条", 1000L));
        RecordSaver.getInstance(app).save(new Record("第二条", 2000L));

        ActivityLauncher.launchByCode(app, (byte) 69, null);
        Intent listIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeCLipListActivity.class.getName(), listIntent.getComponent().getClassName());
        ImeCLipListActivity list = Robolectric.buildActivity(ImeCLipListActivity.class, listIntent).setup().get();
        ShadowLooper.idleMainLooper();

        ClipExpandableListView clips = find(list.getWindow().getDecorView(), ClipExpandableListView.class);
        ListView rows = find(clips, ListView.class);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("第二条", rows.getAdapter().getItem(0));
        assertEquals("第一条", rows.getAdapter().getItem(1));

        // The left button of the list opens the clipboard settings (code 64).
        Button settings = (Button) ((ViewGroup) clips.getChildAt(0)).getChildAt(0);
        settings.performClick();
        Intent settingsIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ImeFrontSettingActivity.class.getName(), settingsIntent.getComponent().getClassName());
        ImeFrontSettingActivity page = Robolectric.buildActivity(ImeFrontSettingActivity.class, settingsIntent).setup().get();

        // Keep 10 clips (first row), then Done: the choice is stored.
        page.findViewById(R.id.checkbox1).performClick();
        page.findViewById(R.id.btn_finish).performClick();
        assertEquals(10, ClipboardSettings.getInstance().getCurrentNumber());
        assertTrue(page.isFinishing());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
