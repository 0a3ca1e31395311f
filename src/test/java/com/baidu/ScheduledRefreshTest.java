package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input_heisha.ImeService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The daily tasks run when the keyboard starts input and a day has passed. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledRefreshTest {

    @Test
    public void dueDailyTasksRunOnStartInput() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No daily check has run in this process yet.
        AppContext.lastDailyCheckTime = 0L;
        long start = System.currentTimeMillis();

        ImeService ime = startInput(app);
        long lastRun = app.getSharedPreferences("daily_tasks", Context.MODE_PRIVATE)
                .getLong("last_run", 0L);
        assertTrue("the run is recorded", lastRun >= start);

        // The tasks run one after another on their thread; the last one clears the flag.
        waitUntilIdle();
        assertTrue("the periodic task ran", AppContext.lastDailyCheckTime >= start);

        // Within the day a second start runs nothing.
        AppContext.lastDailyCheckTime = 0L;
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.other";
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
        assertFalse(AppContext.isResetPending());
        assertEquals(lastRun, app.getSharedPreferences("daily_tasks", Context.MODE_PRIVATE)
                .getLong("last_run", 0L));
    }

    @Test
    public void hotwordsFetchFailsCleanlyWithoutServer() throws Exception {
        RuntimeEnvironment.getApplication();
        // The stored list stays as it was when the server (localhost) can't be reached.
        File file = new File(PathManager.getInstance().getPrivateFilesPath("hotwords.json"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "[\"old\"]".getBytes(StandardCharsets.UTF_8));
        int before = LogCollector.getInstance().size();

        new HotwordsFetcher().fetchHotwords();

        // The failed request is recorded by the metrics interceptor as a connect error.
        long deadline = System.currentTimeMillis() + 15000;
        while (LogCollector.getInstance().size() == before && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        String log = new String(LogCollector.getInstance().readBytes(), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("localhost") && log.contains("\"errno\":1001"));
        assertEquals("[\"old\"]", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void configWithoutLogoAdsTimeIsParsed() {
        RuntimeEnvironment.getApplication();
        // A plain server config that leaves out the optional logo_ads_time key.
        assertTrue(ServerConfigParser.getInstance().parse("{\"status\":0}"));
    }

    /** Online and not signed in, the startup task goes on to the daily dictionary check. */
    @Test
    public void startupTaskRunsItsStepsOnline() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.coreSettings = OptionStore.getInstance();
        AppContext.coreSettings.setFlag(2439, true);
        // The upload step ran just now, and no dictionary check has run yet.
        AppContext.timestampTable[1] = System.currentTimeMillis();
        AppContext.lastCikuCheckTime = 0L;
        new StartupTask(app, true).execute();
        assertTrue(AppContext.networkState > 0);
        assertTrue(AppContext.lastCikuCheckTime > 0L);
    }

    @Test
    public void smartReplyParamsWithoutVersionAreIgnored() {
        RuntimeEnvironment.getApplication();
        // The registry may pass a null map, or one without the white list's version: neither throws.
        DataRegistryFacade.send("wl_smart_reply", null);
        DataRegistryFacade.send("wl_smart_reply", new java.util.HashMap<String, Long>());
    }

    @Test
    public void wifiListWithoutAConnectionStartsWithTheScannedPoint() {
        Application app = RuntimeEnvironment.getApplication();
        // Not connected to wifi; one access point is in reach.
        org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(null);
        WifiCellLocator locator = new WifiCellLocator(app);
        String wifi = locator.new WifiScanList(new java.util.ArrayList<>(java.util.Collections.singletonList(
                org.robolectric.shadows.ShadowScanResult.newInstance("cafe", "00:11:22:33:44:55", "", -60, 2412))))
                .toString(10);
        assertEquals("00112233445560", wifi);
    }

    /** A newer web view kernel in the config asks the server with the id of the installed one. */
    @Test
    public void webviewKernelCheckSendsTheInstalledId() throws Exception {
        RuntimeEnvironment.getApplication();
        final String[] asked = new String[1];
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("localhost", 0), 0);
        server.createContext("/v5/wvsdk/upgrade", exchange -> {
            asked[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("ime.server.url", "http://localhost:" + server.getAddress().getPort());
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        try {
            ZeusSdkInstaller.checkAndInstallZeus(1, 3, 7);
            for (int i = 0; i < 200 && asked[0] == null; i++) {
                Thread.sleep(25);
            }
            assertEquals("cks=[{\"id\":7,\"version_code\":1}]", asked[0]);
        } finally {
            System.clearProperty("ime.server.url");
            ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
            ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
            server.stop(0);
        }
    }

    /** The daily touch data export comes due before the input engine is set. */
    @Test
    public void dailyTouchExportWithoutEngineRunsCleanly() throws Exception {
        RuntimeEnvironment.getApplication();
        AppContext.inputCore = null;
        java.util.List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        TouchAreaCorrector corrector = TouchAreaCorrector.getInstance();
        // The last export was more than a day ago.
        ReflectionHelpers.setField(corrector, "lastExportTime", 1L);
        corrector.refreshUsrTouchData();
        Thread.sleep(1000);
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertEquals("[]", thrown.toString());
    }

    private static ImeService startInput(Application app) {
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(app);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onCreateInputView();
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
        return ime;
    }

    private static void waitUntilIdle() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (AppContext.isResetPending() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse("the task queue finished", AppContext.isResetPending());
    }
}
