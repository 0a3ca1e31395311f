package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.ActivityLauncher;
import com.baidu.CateItem;
import com.baidu.CorpusStorage2;
import com.baidu.input.lazy.LazyCorpusManger;
import com.baidu.input_heisha.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J52: a phrase added on the lazy-corpus add screen (code 82) is kept in the user's own category. */
@RunWith(RobolectricTestRunner.class)
public class J52LazyCorpusTest {

    @Before
    public void newProcess() {
        SettingsHost.newProcess();
    }

    @Test
    public void addedPhraseIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ActivityLauncher.launchByCode(app, (byte) 82, null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeLazyCorpusAddActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ImeLazyCorpusAddActivity> controller =
                Robolectric.buildActivity(ImeLazyCorpusAddActivity.class, intent).setup();
        ImeLazyCorpusAddActivity activity = controller.get();
        assertTrue(!activity.isFinishing());
        ((EditText) activity.findViewById(R.id.sym_collection)).setText("明天见，路上小心");
        activity.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        CateItem mine = CorpusStorage2.readCategory(
                LazyCorpusManger.getCategoryPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()), true);
        assertNotNull(mine);
        assertEquals("明天见，路上小心", mine.items.get(0).text);
    }

    @Test
    public void withoutLaunchKeyClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(ImeLazyCorpusAddActivity.class, new Intent()).create().get().isFinishing());
    }
}
