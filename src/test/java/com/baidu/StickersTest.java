package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input_heisha.ImeService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A sticker pack offered by a notification (ImeUpdateActivity type 27) is downloaded from a
 * server on this machine, unpacked into the storage and listed in the panel's sticker tab. When
 * the server lacks it, the person is told the download failed and nothing is listed.
 */
@RunWith(RobolectricTestRunner.class)
public class StickersTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setField(PrefsHolder.prefs, "main", null);
        AppContext.imeService = null;
        AppContext.emojiPkgManager = null;
        final byte[] pack = zip("icon.png", "desc.txt", "1.png", "2.png");
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/tietu/801", exchange -> {
            exchange.sendResponseHeaders(200, pack.length);
            OutputStream out = exchange.getResponseBody();
            out.write(pack);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void offeredStickerPackIsDownloadedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();

        Intent intent = new Intent(app, ImeUpdateActivity.class)
                .putExtra("type", (byte) 27)
                .putExtra("name", "801")
                .putExtra("dlink", "http://localhost:" + server.getAddress().getPort() + "/tietu/801")
                .putExtra("task_key", 801);
        ImeUpdateActivity activity = Robolectric.buildActivity(ImeUpdateActivity.class, intent).setup().get();

        String installed = app.getResources().getStringArray(com.baidu.input_heisha.R.array.emoji_install_tip)[0];
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(installed, ShadowToast.getTextOfLatestToast());

        File dir = new File(PathManager.getInstance().getGlobalExternalPath("/.emoji/"), "801");
        assertTrue(new File(dir, "1.png").isFile());
        assertFalse(new File(dir.getPath() + SkinResources.extArray[17]).exists());
        assertTrue(InputCoreManager.emojiPkgManager.categoryIds.get(2).contains("801"));
    }

    /** Ok on the emoji package dialog downloads the offered package and keeps the answer's version. */
    @Test
    public void emojiPackageFromTheDialogKeepsTheOfferedVersion() throws Exception {
        String base = "http://localhost:" + server.getAddress().getPort();
        final byte[] pack = zip("emoji");
        server.createContext("/v5/emoji/emoji_resource_package", exchange -> {
            byte[] body = ("{\"error\":0,\"version\":1700000000,\"data\":{\"version\":\"9.0.0\",\"file\":\""
                    + base + "/emoji.zip\",\"number\":3,\"size\":\"1K\"}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/emoji.zip", exchange -> {
            exchange.sendResponseHeaders(200, pack.length);
            exchange.getResponseBody().write(pack);
            exchange.close();
        });
        System.setProperty("ime.server.url", base);
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        try {
            KbMiscKeyboard kb = KbMiscKeyboard.shown();
            new TipDialog(kb.ime.getKeymapViewManager().getContainer()).show();
            android.view.View dialog = ((AnchorPopupWindow) AppContext.activePopup).getContentView();
            android.widget.TextView detail = dialog.findViewById(com.baidu.input_heisha.R.id.emoji_res_detail);
            String loading = detail.getText().toString();
            for (int i = 0; i < 200 && loading.equals(detail.getText().toString()); i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            dialog.findViewById(com.baidu.input_heisha.R.id.ok_btn).performClick();
            // the dialog closes once the package is in
            for (int i = 0; i < 200 && AppContext.activePopup != null; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(1700000000L, PrefsHolder.generalPrefs.getLong(EmojiPrefKeys.notiEmojiUpdateTimeKey, -1));
        } finally {
            System.clearProperty("ime.server.url");
            ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
            ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        }
    }

    private static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : names) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(name.getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void missingPackReportsDownloadFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();

        Intent intent = new Intent(app, ImeUpdateActivity.class)
                .putExtra("type", (byte) 27)
                .putExtra("name", "802")
                .putExtra("dlink", "http://localhost:" + server.getAddress().getPort() + "/tietu/802")
                .putExtra("task_key", 802);
        ImeUpdateActivity activity = Robolectric.buildActivity(ImeUpdateActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        String failed = app.getResources().getStringArray(com.baidu.input_heisha.R.array.emoji_install_tip)[2];
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        File dir = new File(PathManager.getInstance().getGlobalExternalPath("/.emoji/"), "802");
        assertFalse(dir.exists());
        assertFalse(InputCoreManager.emojiPkgManager != null
                && InputCoreManager.emojiPkgManager.categoryIds.get(2).contains("802"));
    }
}
