package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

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
}
