package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.ImeService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A downloaded easter-egg scene (a particle emitter) is loaded and played over the keyboard;
 * its play time is kept, so within its play interval it is not played again. A keyword of the
 * relation file the egg sync installs, said by voice, plays its scene.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardEffectsTest {

    @Test
    public void easterEggScenePlaysOncePerInterval() throws Exception {
        Robolectric.buildService(ImeService.class).create();

        File time = scene(7);

        EasterEggManager.getInstance().loadScenes(new char[]{7});
        waitFor(time);
        assertTrue(time.isFile());
        String played = new String(Files.readAllBytes(time.toPath()));
        assertTrue(Long.parseLong(played) <= System.currentTimeMillis());

        // again within the 24 hours: the scene is loaded but not played
        Thread.sleep(5);
        EasterEggManager manager = EasterEggManager.getInstance();
        manager.loadScenes(new char[]{7});
        // wait until the new load was handed back and tried
        for (int i = 0; i < 200 && !(((java.util.List<?>) ReflectionHelpers.getField(manager, "scenes")).size() == 1
                && (Boolean) ReflectionHelpers.getField(manager, "pendingPlay")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, ((java.util.List<?>) ReflectionHelpers.getField(manager, "scenes")).size());
        assertEquals(played, new String(Files.readAllBytes(time.toPath())));
    }

    @Test
    public void sceneWithAnEmptyPlayTimeFilePlays() throws Exception {
        Robolectric.buildService(ImeService.class).create();
        File time = scene(6);
        // a play time that was never written out
        assertTrue(time.createNewFile());

        EasterEggManager.getInstance().loadScenes(new char[]{6});
        for (int i = 0; i < 200 && time.length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String played = new String(Files.readAllBytes(time.toPath())).trim();
        assertFalse(played.isEmpty());
        assertTrue(Long.parseLong(played) <= System.currentTimeMillis());
    }

    @Test
    public void spokenKeywordOfAnInstalledScenePlaysIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the relation sync: the server names the keyword file, which the engine installs
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = (path.endsWith("/screeneggs/upgrade") ? "{\"data\":[{\"id\":5,\"version_code\":2,\"file\":\""
                    + base + "/relation.kwd\",\"res_net\":0,\"res\":[]}]}" : path.equals("/relation.kwd")
                    ? "shengri 生日快乐 8\nxinnian 新年快乐 9\n" : "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("ime.server.url", base);
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        try {
            EditText editor = VoiceInputTest.startKeyboard(app);
            int cells = AppContext.inputCore.PlKeywordCellCount();
            RelationLoader.loadRelation(0, 2, 0);
            for (int i = 0; i < 200 && AppContext.inputCore.PlKeywordCellCount() == cells; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(AppContext.inputCore.PlKeywordCellCount() > cells);
            File played = scene(8);
            File other = scene(9);

            System.setProperty("speech.input", "祝你生日快乐");
            new FunctionMenuItem(MenuFunction.CLICK_INDEX_VOICE, "voice", null).execute();
            ShadowLooper.idleMainLooper();
            AppContext.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            waitFor(played);
            assertEquals("祝你生日快乐", editor.getText().toString());
            assertTrue(played.isFile());
            assertFalse(other.exists());
        } finally {
            System.clearProperty("speech.input");
            System.clearProperty("ime.server.url");
            ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
            ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
            server.stop(0);
        }
    }

    @Test
    public void aRelationReplyThatIsNotJsonKeepsTheDownloadedScenes() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("ime.server.url", "http://localhost:" + server.getAddress().getPort());
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        try {
            Robolectric.buildService(ImeService.class).create();
            File scene = scene(4).getParentFile();
            Thread.sleep(5);
            // the scene came with an earlier sync; the config then names version 2 (was 1)
            RelationLoader.recordSyncTime();
            long synced = AppContext.coreSettings.getLong((short) 2748);
            AppContext.coreSettings.setLong((short) 2732, 2);
            RelationLoader.loadRelation(1, 2, 0);
            for (int i = 0; i < 200 && AppContext.coreSettings.getLong((short) 2732) == 2
                    && AppContext.coreSettings.getLong((short) 2748) == synced; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(scene.isDirectory());
            // the sync is tried again later, as after a failed request
            assertEquals(1, AppContext.coreSettings.getLong((short) 2732));
        } finally {
            System.clearProperty("ime.server.url");
            ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
            ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
            server.stop(0);
        }
    }

    /** Scene id as the relation download leaves it (config.ini and an emitter's files); its play-time file. */
    private static File scene(int id) throws Exception {
        File scene = new File(EasterEggManager.PANEL_PATH + id);
        assertTrue(scene.isDirectory() || scene.mkdirs());
        FileOutputStream png = new FileOutputStream(new File(scene, "star.png"));
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        write(new File(scene, "emitter.json"), "{\"content\":[\"star.png\"],\"particleLife\":\"2\","
                + "\"totalNumber\":\"20\",\"birthRate\":\"5\",\"velocityMin\":\"100\",\"velocityMax\":\"300\"}");
        write(new File(scene, "config.ini"), "{\"token\":\"t" + id + "\",\"playImediately\":true,"
                + "\"playStrategy\":{\"playMode\":[],\"playInterval\":\"24\"},"
                + "\"candies\":[{\"type\":\"emitter\",\"resource\":\"emitter.json\"}]}");
        File time = new File(scene, "time");
        time.delete();
        return time;
    }

    private static void waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 200 && !file.exists(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void write(File file, String text) throws Exception {
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    /** The skin animation over the candidates draws nothing, and does not fail, while its strip picture can't be read. */
    @Test
    public void skinAnimationWithoutItsPictureDraws() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        SkinAnimDrawer animation = kb.ime.candidateView.touchHintPainter;
        animation.draw(new Canvas(Bitmap.createBitmap(320, 40, Bitmap.Config.ARGB_8888)), 0, 40);
        animation.pause();
    }
}
