package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.baidu.ActivityLauncher;
import com.baidu.AppContext;
import com.baidu.ArSupportChecker;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * J43: an AR material opened from an operating page. Without the AR module the screen offers its
 * download; with the server out of reach the download fails and the button is offered again.
 * A host without an ARM processor gets the "not supported" screen.
 */
@RunWith(RobolectricTestRunner.class)
public class J43ArScreensTest {
    private String[] abis;
    private String serverUrl;

    @Before
    public void setUp() {
        SettingsHost.enableKeyboard();
        abis = Build.SUPPORTED_ABIS;
        serverUrl = System.getProperty("ime.server.url");
        // nothing listens on port 1 of this machine
        System.setProperty("ime.server.url", "http://localhost:1");
        ReflectionHelpers.setStaticField(ArSupportChecker.class, "supported", null);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        ReflectionHelpers.setStaticField(ArSupportChecker.class, "supported", null);
        if (serverUrl == null) {
            System.clearProperty("ime.server.url");
        } else {
            System.setProperty("ime.server.url", serverUrl);
        }
    }

    @Test
    public void moduleDownloadFailsWithoutServer() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a"});
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ImeService.class).create();
        // the person agrees to the first-run notice
        if (AppContext.isFirstRun()) {
            assertTrue(ActivityLauncher.launchByCode(app, (byte) 37, "41"));
            AppContext.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertFalse(AppContext.isFirstRun());

        Intent intent = new Intent(app, ImeAROperatingHomeActivity.class)
                .putExtra("key", 1).putExtra("material_id", 5);
        ImeAROperatingHomeActivity activity = Robolectric.buildActivity(ImeAROperatingHomeActivity.class, intent)
                .setup().get();
        assertFalse(activity.isFinishing());
        View download = activity.findViewById(R.id.bpb_download);
        assertNotNull(download);
        assertTrue(download.isEnabled());

        download.performClick();
        assertFalse(download.isEnabled());
        String failed = app.getString(R.string.download_fail);
        for (int i = 0; i < 200 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(download.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hostWithoutArmGetsNotSupportedScreen() {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeAROperatingHomeActivity.class)
                .putExtra("key", 1).putExtra("material_id", 5);
        ImeAROperatingHomeActivity activity = Robolectric.buildActivity(ImeAROperatingHomeActivity.class, intent)
                .setup().get();
        assertNull(activity.findViewById(R.id.bpb_download));
        activity.findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
