package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.baidu.ApiClient;
import com.baidu.AppContext;
import com.baidu.ServiceRegistry;
import com.baidu.input.ime.voicerecognize.VoiceBroadcastReceiver;
import com.baidu.input.network.util.NetworkStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/** The Application from the manifest starts ImeApplicationLike, which sets up the process. */
@RunWith(RobolectricTestRunner.class)
public class ProcessStartTest {

    @Test
    public void applicationLikeSetsUpTheProcess() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ImeApplication);

        // onBaseContextAttached: the global application, the stores and the server config.
        assertSame(app, AppContext.getApplication());
        assertNotNull(ServiceRegistry.preferences);
        assertEquals("http://localhost:8080/", ApiClient.getConfig().getBaseUrl().get());

        // onCreate / initImeData: the voice broadcast and the network receivers are registered.
        boolean voice = false;
        boolean network = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof VoiceBroadcastReceiver
                    && w.intentFilter.hasAction("miui.intent.action.START_IME_VOICE_INPUT")) {
                voice = true;
            }
            if (w.broadcastReceiver instanceof NetworkStateReceiver
                    && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                network = true;
            }
        }
        assertTrue("voice receiver registered", voice);
        assertTrue("network receiver registered", network);
    }

    /** With an SD card beside the phone's own storage, the data root stays on the primary volume. */
    @Test
    public void dataRootStaysOnThePrimaryVolume() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowStorageManager storage = shadowOf(app.getSystemService(StorageManager.class));
        storage.addStorageVolume(new StorageVolumeBuilder("primary", new File("/storage/emulated/0"),
                "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        storage.addStorageVolume(new StorageVolumeBuilder("sd", new File("/storage/sd"),
                "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        assertEquals(2, AppContext.getDataFiles().size());
        assertTrue(AppContext.getDataDir().getPath().startsWith("/storage/emulated/0/"));
    }
}
