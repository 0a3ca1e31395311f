package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.AcgDownloader;
import com.baidu.ActivityLauncher;
import com.baidu.ApiClient;
import com.baidu.AppContext;
import com.baidu.CloudApi;
import com.baidu.PrefsHolder;
import com.baidu.ThemeUtils;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Choosing the classic user mode stores it and opens the recommended-skin screen. */
@RunWith(RobolectricTestRunner.class)
public class UserModeTest {

    private Application app;

    @Before
    public void newProcess() {
        ReflectionHelpers.setField(PrefsHolder.prefs, "main", null);
        ReflectionHelpers.setField(PrefsHolder.prefs, "log", null);
        AppContext.imeService = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        "com.baidu.input_heisha", "com.baidu.input_heisha.ImeService", "ime", null)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.baidu.input_heisha/.ImeService");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();
    }

    @Test
    public void classicModeIsStoredAndSkinsRecommended() throws Exception {
        PrefsHolder.prefs.putInt(218, 1).apply();
        assertTrue(ActivityLauncher.launchByCode(app, (byte) 43, null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeLayoutActivity.class.getName(), intent.getComponent().getClassName());
        ImeLayoutActivity page = Robolectric.buildActivity(ImeLayoutActivity.class, intent).setup().get();
        assertFalse(page.isFinishing());
        Button classic = findButton(page.getWindow().getDecorView(), app.getString(R.string.mode_page_classic));
        assertNotNull(classic);
        classic.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, PrefsHolder.prefs.getInt(218, -1));
        assertTrue(page.isFinishing());
        // code 84: the recommended skins of the mode
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImeSkinRecommendActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("applyUserMode", -1));

        ImeSkinRecommendActivity recommend = Robolectric.buildActivity(ImeSkinRecommendActivity.class, next)
                .setup().visible().get();
        for (int i = 0; i < 50 && recommend.findViewById(R.id.user_mode_guide_container).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The mode's theme was applied without a failure, the loading gave way to the recommendation.
        assertFalse(app.getString(R.string.fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, recommend.findViewById(R.id.user_mode_guide_container).getVisibility());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView title = (TextView) popup.getContentView().findViewById(R.id.user_mode_guide_skin_recommend_title);
        assertEquals(app.getString(R.string.user_mode_guide_recommend_classic_title), title.getText().toString());

        popup.getContentView().findViewById(R.id.user_mode_guide_skin_recommend_confirm).performClick();
        assertTrue(recommend.isFinishing());
    }

    @Test
    public void withoutLaunchKeyModePageCloses() {
        Intent intent = new Intent(app, ImeLayoutActivity.class).putExtra("type", 2);
        assertTrue(Robolectric.buildActivity(ImeLayoutActivity.class, intent).setup().get().isFinishing());
    }

    /** Acg mode (code 56): the page fetches the package address, picking acg downloads and unpacks it. */
    @Test
    public void acgModeDownloadsItsPackage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("skin"));
        zip.write("acg skin".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("acgfont.ttf"));
        zip.write("acg font".getBytes("UTF-8"));
        zip.close();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        serve(server, "/v5/skinfont/getlist", ("{\"error\":0,\"data\":{\"file\":\"" + base
                + "/acg.zip\",\"size\":\"1K\"}}").getBytes("UTF-8"));
        serve(server, "/acg.zip", bytes.toByteArray());
        server.start();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // What the user's acceptance on the consent screen (code 37) sets.
        AppContext.updateImeEnabled(app, true, true);
        System.setProperty("ime.server.url", base);
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        try {
            PrefsHolder.prefs.putInt(218, 0).apply();
            assertTrue(ActivityLauncher.launchByCode(app, (byte) 56, null));
            Intent intent = shadowOf(app).getNextStartedActivity();
            ImeLayoutActivity page = Robolectric.buildActivity(ImeLayoutActivity.class, intent).setup().get();
            assertFalse(page.isFinishing());
            for (int i = 0; i < 200 && AcgDownloader.getDownloadBean() == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(AcgDownloader.getDownloadBean());
            findButton(page.getWindow().getDecorView(), app.getString(R.string.mode_page_acg)).performClick();
            for (int i = 0; i < 200 && PrefsHolder.prefs.getInt(218, -1) != 1; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1, PrefsHolder.prefs.getInt(218, -1));
            assertTrue(new File(ThemeUtils.getAcgPath(ThemeUtils.getSkinPackageFileName())).isFile());
            assertTrue(new File(ThemeUtils.getAcgPath("acgfont.ttf")).isFile());
            assertTrue(page.isFinishing());
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(ImeSkinRecommendActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1, next.getIntExtra("applyUserMode", -1));
        } finally {
            System.clearProperty("ime.server.url");
            ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
            ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
            server.stop(0);
        }
    }

    /** Acg mode (code 56): when the server's answer names no package file, the page says so. */
    @Test
    public void acgModeToldWhenTheServerNamesNoPackage() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        serve(server, "/v5/skinfont/getlist", "{\"error\":0,\"data\":{\"size\":\"1K\"}}".getBytes("UTF-8"));
        server.start();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        AppContext.updateImeEnabled(app, true, true);
        System.setProperty("ime.server.url", "http://localhost:" + server.getAddress().getPort());
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        String told = app.getString(R.string.usermode_guide_network_error_toast);
        try {
            PrefsHolder.prefs.putInt(218, 0).apply();
            assertTrue(ActivityLauncher.launchByCode(app, (byte) 56, null));
            Robolectric.buildActivity(ImeLayoutActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            for (int i = 0; i < 200 && !told.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(told, ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("ime.server.url");
            ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
            ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
            server.stop(0);
        }
    }

    private static void serve(HttpServer server, String path, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
    }

    static Button findButton(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
