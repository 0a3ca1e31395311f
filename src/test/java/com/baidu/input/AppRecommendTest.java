package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.ActivityLauncher;
import com.baidu.BoutiqueDownloadHandler;
import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;
import com.baidu.input.layout.store.boutique.BoutiqueDownload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A page's app-download call (BoutiqueDownloadHandler) opens the home screen's app tab (index 3)
 * with the recommended app; a link no pinned app takes (code 30) opens the app-switch chooser; the old
 * app-recommend screen is disabled in the code and finishes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendTest {

    @Test
    public void pageAppCallOpensAppTabWithTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        final String[] answer = {"unset"};
        new BoutiqueDownloadHandler().handle("{\"id\":\"7\",\"package_name\":\"com.example.notes\","
                + "\"display_name\":\"Notes\",\"download_url\":\"http://localhost/notes.apk\",\"size\":1024}",
                result -> answer[0] = result);
        assertEquals(null, answer[0]);

        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ImeAppMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("index", 0));
        Bundle data = next.getBundleExtra("data");
        BoutiqueDownload download = data.getParcelable("boutique_info");
        assertEquals("com.example.notes", download.getPackageName());
    }

    @Test
    public void linkWithoutPinnedAppOpensTheAppSwitchChooser() {
        Application app = RuntimeEnvironment.getApplication();
        // A file link is never shown in-app; no pinned browser is installed, so the chooser opens.
        assertTrue(ActivityLauncher.launchByCode(app, (byte) 30, "file:///sdcard/Download/page.html"));
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(AppSwitchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("file:///sdcard/Download/page.html", next.getDataString());
        assertFalse(Robolectric.buildActivity(AppSwitchActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void recommendScreenFinishesAtOnce() {
        assertTrue(Robolectric.buildActivity(ImeAppRecommendActivity.class).setup().get().isFinishing());
    }
}
