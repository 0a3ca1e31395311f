package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.baidu.input_heisha.ImeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * J31: a downloaded easter-egg scene (a particle emitter) is loaded and played over the keyboard;
 * its play time is kept, so within its play interval it is not played again.
 */
@RunWith(RobolectricTestRunner.class)
public class J31KeyboardEffectsTest {

    @Test
    public void easterEggScenePlaysOncePerInterval() throws Exception {
        Robolectric.buildService(ImeService.class).create();

        // scene 7 as the relation download leaves it: config.ini and the emitter's files
        File scene = new File(EasterEggManager.PANEL_PATH + 7);
        assertTrue(scene.isDirectory() || scene.mkdirs());
        FileOutputStream png = new FileOutputStream(new File(scene, "star.png"));
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        write(new File(scene, "emitter.json"), "{\"content\":[\"star.png\"],\"particleLife\":\"2\","
                + "\"totalNumber\":\"20\",\"birthRate\":\"5\",\"velocityMin\":\"100\",\"velocityMax\":\"300\"}");
        write(new File(scene, "config.ini"), "{\"token\":\"t7\",\"playImediately\":true,"
                + "\"playStrategy\":{\"playMode\":[],\"playInterval\":\"24\"},"
                + "\"candies\":[{\"type\":\"emitter\",\"resource\":\"emitter.json\"}]}");
        File time = new File(scene, "time");
        time.delete();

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
}
