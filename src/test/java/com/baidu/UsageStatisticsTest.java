package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * With the server's event-log switch on, a recorded event is written by the scheduled log
 * task to the file the uploader reads; the upload fails (no server), so the file is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageStatisticsTest {

    @Test
    public void eventIsWrittenWhereTheUploaderReadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OptionStore settings = OptionStore.getInstance();
        AppContext.coreSettings = settings;
        File file = new File(PathManager.getInstance().getPrivateFilesPath("ads_log"));
        file.delete();

        // Switch off (the server config's default): nothing is recorded.
        settings.setFlag(1941, false);
        assertFalse(EventLog.getInstance().logEvent(1, 17, 1, 0, "42"));

        // The server config turns event logging on; a shown ad notice is recorded.
        settings.setFlag(1941, true);
        assertTrue(EventLog.getInstance().logEvent(1, 17, 1, 0, "42"));

        // The scheduled log task flushes the log and hands the file to the upload.
        AppContext.uploadFinished = false;
        Thread task = new Thread(() -> new ConfigGuideTask(app).execute());
        task.start();
        while (task.isAlive()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("the upload was tried", AppContext.uploadFinished);
        assertTrue("the failed upload keeps the file", file.exists());
        byte[] data = EventLog.getInstance().readBytes();
        assertNotNull(data);
        assertEquals((byte) 0xFF, data[0]);
        assertTrue(new String(data, "UTF-8").contains("42"));
    }
}
