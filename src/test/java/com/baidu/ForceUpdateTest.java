package com.baidu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.SettingsHost;
import com.baidu.input_heisha.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * A forced-update notice, saved as the update notification saves it, is reported expired once
 * its reminder days have passed, and not before; a plain (not forced) update never expires.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateTest {
    private static final long DAY = 86400000L;

    private static boolean expiredAfterRestart(Context context, boolean force, long firstNotice) {
        UpdateNotiHelper.setForceUpdate(force);
        UpdateNotiHelper.setRemindDays(3);
        UpdateNotiHelper.setFirstNoticeTime(firstNotice);
        UpdateNotiHelper.setExpireTime(0);
        UpdateNotiHelper.saveNotiState(context);
        // A new process: nothing in memory, the state is loaded from the preferences.
        UpdateNotiHelper.setForceUpdate(false);
        UpdateNotiHelper.setFirstNoticeTime(-1);
        return UpdateNotiHelper.isForceUpdateExpired(context);
    }

    @Test
    public void expiredForcedUpdateIsReportedExpired() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertTrue(expiredAfterRestart(context, true, now - 10 * DAY));
        assertTrue(UpdateNotiHelper.getForceUpdate());
        assertFalse(expiredAfterRestart(context, true, now - DAY));
        assertFalse(expiredAfterRestart(context, false, now - 10 * DAY));
    }

    @Test
    public void storedForcedUpdateNoticeIsStillForcedWhenReloaded() {
        // A forced-update notice from the server, as the notification store keeps it on disk.
        NotiItem.UpdateNoti noti = (NotiItem.UpdateNoti) NotiItem.fromJson("{\"type\":16,\"key\":5,"
                + "\"force_update\":1,\"expiration_days_wifi\":3,\"expiration_days_gprs\":3,"
                + "\"current_timestamp\":1700000000}");
        NotiItem.UpdateNoti reloaded = (NotiItem.UpdateNoti) NotiItem.fromJson(NotiItem.toJsonString(noti));
        assertEquals(1, reloaded.forceUpdate);
        assertEquals(3, reloaded.expirationDays);
        assertEquals(1700000000L, reloaded.currentTimestamp);
    }

    @Test
    public void expiredForcedUpdateOpensUpdateScreenOnLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the keyboard enabled and chosen, so only the update check acts.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        app.getPackageName(), "com.baidu.input_heisha.ImeService", "ime", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS,
                "com.baidu.input_heisha/.ImeService");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.baidu.input_heisha/.ImeService");

        // A first start after install clears any old update notice; the notice comes after it.
        Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        assertTrue(expiredAfterRestart(app, true, System.currentTimeMillis() - 10 * DAY));
        ImeMainConfigActivity settings = Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        Intent update = null;
        for (Intent next; (next = shadowOf(settings).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null
                    && ImeUpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
                update = next;
            }
        }
        assertNotNull(update);
        assertEquals(7, update.getByteExtra("type", (byte) 0));
    }

    /** The update apk downloaded to the app's files, as a new process would find it. */
    private static void downloadedApk() throws Exception {
        // the file provider keeps the roots of the first app it served (an earlier test's)
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        try (java.io.FileOutputStream apk = new java.io.FileOutputStream(PathManager.getInstance().getPrivateFilesPath("ime.apk"))) {
            apk.write(new byte[]{'P', 'K', 3, 4});
        }
    }

    /** Confirm on the keyboard's update popup hands the downloaded apk to the installer as a uri it may read. */
    @Test
    public void updatePopupConfirmGivesTheInstallerAReadableApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        downloadedApk();
        assertTrue(expiredAfterRestart(app, true, System.currentTimeMillis() - 10 * DAY));
        // the first touch on the keyboard shows the pending update popup
        kb.tap(kb.ime.softKeyboardView.getHostView(), KbMiscKeyboard.keyRect(kb.ime.softKeyboardView.currentPanel, 'a'));
        confirmGivesTheInstallerAReadableApk(app, AppContext.popupContainer);
    }

    /** On launch, confirm on the expired forced update's dialog hands the installer a uri it may read. */
    @Test
    public void launchUpdateDialogConfirmGivesTheInstallerAReadableApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsHost.enableKeyboard();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Robolectric.buildActivity(ImeMainConfigActivity.class).setup().get();
        downloadedApk();
        assertTrue(expiredAfterRestart(app, true, System.currentTimeMillis() - 10 * DAY));
        Robolectric.buildActivity(ImeMainConfigActivity.class).setup();
        confirmGivesTheInstallerAReadableApk(app, org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps the confirm button under root: the installer is to get the apk as a uri it may read. */
    private static void confirmGivesTheInstallerAReadableApk(Application app, android.view.View root) {
        java.util.ArrayList<android.view.View> ok = new java.util.ArrayList<>();
        root.findViewsWithText(ok, app.getString(R.string.noti_yes), android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View button : ok) {
            if (button instanceof android.widget.Button) {
                button.performClick();
            }
        }
        Intent install = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                install = next;
            }
        }
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** An app offered by a notification (update screen type 17) is downloaded and handed to the installer as a uri it may read. */
    @Test
    public void offeredAppDownloadGivesTheInstallerAReadableApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().equals("/app.apk") ? new byte[]{'P', 'K', 3, 4}
                    : ("{\"filesize\":4,\"dlink\":\"" + base + "/app.apk\",\"token\":\"\",\"name\":\"app\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Robolectric.buildActivity(ImeUpdateActivity.class, new Intent(app, ImeUpdateActivity.class)
                    .putExtra("type", (byte) 17).putExtra("dlink", base + "/res").putExtra("task_key", 17)).setup();
            Intent install = null;
            for (int i = 0; i < 200 && install == null; i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper();
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    install = Intent.ACTION_VIEW.equals(next.getAction()) ? next : install;
                }
            }
            assertEquals("content", install.getData().getScheme());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            server.stop(0);
        }
    }

    private static String checkFromSettings(ImeSubConfigActivity ciku, String server) throws Exception {
        android.app.AlertDialog answer = answerFromSettings(ciku, server);
        ShadowAlertDialog.reset();
        return String.valueOf(org.robolectric.Shadows.shadowOf(answer).getMessage());
    }

    private static android.app.AlertDialog answerFromSettings(ImeSubConfigActivity ciku, String server) throws Exception {
        System.setProperty("ime.server.url", server);
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        Robolectric.buildActivity(ImeUpdateActivity.class, SettingsHost.tapRow(ciku, "检查更新")).setup();
        android.app.AlertDialog answer = null;
        // the answer follows the progress dialog of the request
        for (int i = 0; i < 200 && ((answer = ShadowAlertDialog.getLatestAlertDialog()) == null
                || answer instanceof android.app.ProgressDialog); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        return answer;
    }

    @Test
    public void updateCheckFromSettingsReachesTheServer() throws Exception {
        SettingsHost.enableKeyboard();
        final String[] asked = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v5/vu/chkw", exchange -> {
            asked[0] = exchange.getRequestURI().getQuery() + "&" + new String(exchange.getRequestBody().readAllBytes());
            byte[] body = "{\"update\":\"N\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ImeSubConfigActivity ciku = SettingsHost.openSettings("词库设置");
            // what the user's acceptance on the first-run consent screen (code 37) sets
            AppContext.updateImeEnabled(RuntimeEnvironment.getApplication(), true, true);
            assertEquals("已是最新版本", checkFromSettings(ciku, "http://localhost:" + server.getAddress().getPort()));
            assertTrue(asked[0].contains("typeid=33&"));
            assertTrue(asked[0].contains("version_name=" + AppContext.versionName + "&"));
            assertNotNull(AppContext.versionName);
            assertEquals(AppContext.versionName, AppContext.cachedValueH);
            server.stop(0);
            // no server there
            assertEquals("获取信息失败，请稍后重试", checkFromSettings(ciku, "http://localhost:" + server.getAddress().getPort()));
        } finally {
            server.stop(0);
            System.clearProperty("ime.server.url");
        }
    }

    @Test
    public void offeredUpdateFromSettingsAsksBeforeDownloading() throws Exception {
        SettingsHost.enableKeyboard();
        final int[] apkAsked = new int[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/v5/vu/chkw", exchange -> {
            byte[] body = ("{\"update\":\"Y\",\"version\":\"9.1\",\"summary\":\"修复了候选词\",\"size\":4,"
                    + "\"dlink\":\"" + base + "/ime.apk\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/ime.apk", exchange -> {
            apkAsked[0]++;
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[]{'P', 'K', 3, 4});
            exchange.close();
        });
        server.start();
        try {
            ImeSubConfigActivity ciku = SettingsHost.openSettings("词库设置");
            AppContext.updateImeEnabled(RuntimeEnvironment.getApplication(), true, true);
            android.app.AlertDialog ask = answerFromSettings(ciku, base);
            // the settings row asks first (yes/no with the summary); the apk is fetched on yes
            assertEquals("修复了候选词", String.valueOf(((android.widget.TextView) ask.findViewById(R.id.summary)).getText()));
            Thread.sleep(300);
            assertEquals(0, apkAsked[0]);
            ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 200 && apkAsked[0] == 0; i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, apkAsked[0]);
        } finally {
            ShadowAlertDialog.reset();
            server.stop(0);
            System.clearProperty("ime.server.url");
        }
    }

    /** A patch is offered but can't be had here (no helper app): yes fetches the full apk. */
    @Test
    public void offeredPatchThatCantBeHadStillDownloadsTheApk() throws Exception {
        SettingsHost.enableKeyboard();
        final int[] apkAsked = new int[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/v5/vu/chkw", exchange -> {
            byte[] body = ("{\"update\":\"Y\",\"version\":\"9.1\",\"summary\":\"修复了候选词\",\"size\":4,"
                    + "\"dlink\":\"" + base + "/ime.apk\",\"patch_downurl\":\"" + base + "/ime.patch\","
                    + "\"patch_update_checked\":1}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/ime.apk", exchange -> {
            apkAsked[0]++;
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[]{'P', 'K', 3, 4});
            exchange.close();
        });
        server.start();
        try {
            ImeSubConfigActivity ciku = SettingsHost.openSettings("词库设置");
            AppContext.updateImeEnabled(RuntimeEnvironment.getApplication(), true, true);
            android.app.AlertDialog ask = answerFromSettings(ciku, base);
            ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 200 && apkAsked[0] == 0; i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, apkAsked[0]);
        } finally {
            ShadowAlertDialog.reset();
            server.stop(0);
            System.clearProperty("ime.server.url");
        }
    }
}
