package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.baidu.ActivityLauncher;
import com.baidu.CateItem;
import com.baidu.LazyCorpusStorage;
import com.baidu.LazyCorpusPanel;
import com.baidu.input.lazy.LazyCorpusManger;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A phrase added on the lazy-corpus add screen (code 82) is kept in the user's own category. */
@RunWith(RobolectricTestRunner.class)
public class LazyCorpusTest {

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

        CateItem mine = LazyCorpusStorage.readCategory(
                LazyCorpusManger.getCategoryPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()), true);
        assertNotNull(mine);
        assertEquals("明天见，路上小心", mine.items.get(0).text);

        // the manage screen (code 80) lists it; it needs storage, which the running keyboard reads
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();
        assertTrue(ActivityLauncher.launchByCode(app, (byte) 80, null));
        Intent manage = shadowOf(app).getNextStartedActivity();
        ImeLazyCorpusActivity page = Robolectric.buildActivity(ImeLazyCorpusActivity.class, manage).setup().get();
        assertTrue(!page.isFinishing());
        android.widget.AbsListView list = find(page.getWindow().getDecorView());
        assertEquals("明天见，路上小心",
                ((LazyCorpusPanel.CorpusAdapter) list.getAdapter()).getCorpusItem(0).text);
    }

    /** An entry opened from the phrase page for editing is shown and saved back as it was. */
    @Test
    public void editedPhraseKeepsItsText() {
        Application app = RuntimeEnvironment.getApplication();
        // added first, it is the third entry once two more are added in front of it
        for (String text : new String[] {"2019----2020", "早上好", "晚安"}) {
            assertTrue(ActivityLauncher.launchByCode(app, (byte) 82, null));
            ImeLazyCorpusAddActivity add = Robolectric.buildActivity(ImeLazyCorpusAddActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            ((EditText) add.findViewById(R.id.sym_collection)).setText(text);
            add.findViewById(R.id.ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();
        assertTrue(ActivityLauncher.launchByCode(app, (byte) 80, null));
        ImeLazyCorpusActivity page = Robolectric.buildActivity(ImeLazyCorpusActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        android.widget.AbsListView list = find(page.getWindow().getDecorView());
        list.getAdapter().getView(2, null, list).findViewById(R.id.lazy_item).performClick();
        ImeLazyCorpusAddActivity edit = Robolectric.buildActivity(ImeLazyCorpusAddActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("2019----2020",
                ((EditText) edit.findViewById(R.id.sym_collection)).getText().toString());
        edit.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();

        CateItem mine = LazyCorpusStorage.readCategory(
                LazyCorpusManger.getCategoryPath(LazyCorpusManger.DefaultLazy.LAZY_MY.getId()), true);
        assertEquals(3, mine.items.size());
        assertEquals("2019----2020", mine.items.get(2).text);
    }

    private static android.widget.AbsListView find(android.view.View v) {
        if (v instanceof android.widget.AbsListView) {
            return (android.widget.AbsListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.AbsListView found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void withoutLaunchKeyClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(ImeLazyCorpusAddActivity.class, new Intent()).create().get().isFinishing());
    }

    @Test
    public void freshInstallPagesOpen() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();
        // the phrase page (code 80) before any phrase: add opens the add screen (code 82)
        assertTrue(ActivityLauncher.launchByCode(app, (byte) 80, null));
        ImeLazyCorpusActivity page = Robolectric.buildActivity(ImeLazyCorpusActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        page.getWindow().getDecorView().findViewById(R.id.add_bottom).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeLazyCorpusAddActivity.class.getName(), add.getComponent().getClassName());
        // the category page (code 81)
        assertTrue(ActivityLauncher.launchByCode(app, (byte) 81, null));
        ImeLayoutActivity categories = Robolectric.buildActivity(ImeLayoutActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(!categories.isFinishing());
        assertNotNull(find(categories.getWindow().getDecorView()));
        // its bar to the user's own phrases (code 80) says what it opens
        assertEquals("我的语录", String.valueOf(((android.widget.TextView) categories.findViewById(R.id.my_lazy_corpus)).getText()));
    }
}
