package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.input.ImeAcgFontActivity;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Keyboard fonts (code 87): a listed font is downloaded from a server on this machine and used. */
@RunWith(RobolectricTestRunner.class)
public class AcgFontTest {
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setField(PrefsHolder.prefs, "main", null);
        ReflectionHelpers.setField(PrefsHolder.prefs, "log", null);
        AppContext.imeService = null;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(ImeService.class).create();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("yuan.ttf"));
        zip.write(readAll(app.getAssets().open("keymap.ttf")));
        zip.close();
        final byte[] pack = bytes.toByteArray();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/font/yuan.zip", exchange -> {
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
    public void listedFontIsDownloadedAndUsed() throws Exception {
        // The font list as fetched on an earlier visit (the store itself is not reachable now).
        File fontDir = new File(PathManager.getInstance().getGlobalExternalPath(".font/"));
        fontDir.mkdirs();
        FileWriter cache = new FileWriter(new File(fontDir, "fontcache"));
        cache.write("[{\"id\":\"5\",\"description\":\"圆体\",\"font_file_token\":\"yuan\",\"font_file_size\":\"20K\","
                + "\"download_link\":\"http://localhost:" + server.getAddress().getPort() + "/font/yuan.zip\"}]");
        cache.close();

        assertTrue(ActivityLauncher.launchByCode(app, (byte) 87, null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ImeAcgFontActivity.class.getName(), intent.getComponent().getClassName());
        ImeAcgFontActivity activity = Robolectric.buildActivity(ImeAcgFontActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The list: the system font, the bundled one, then the fonts the store listed.
        GridView grid = find(activity.getWindow().getDecorView(), GridView.class);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // under the screen's title
        View title = activity.findViewById(R.id.acg_font_title);
        assertEquals(app.getString(R.string.font_skin_label), ((TextView) title).getText().toString());
        assertTrue(title.getBottom() > 0);
        assertTrue(find(activity.getWindow().getDecorView(), AcgFontListView.class).getTop() >= title.getBottom());
        assertEquals(3, grid.getAdapter().getCount());
        View row = grid.getChildAt(2);
        assertEquals("圆体", ((TextView) row.findViewById(R.id.fontname)).getText().toString());
        TextView button = (TextView) row.findViewById(R.id.fontdlbtn);
        assertEquals(app.getString(R.string.bt_download), button.getText().toString());

        button.performClick();
        String use = app.getString(R.string.acgfont_use);
        for (int i = 0; i < 200 && !use.contentEquals(button.getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(use, button.getText().toString());
        assertTrue(new File(fontDir, "yuan.zip").isFile());
        assertTrue(new File(fontDir, "yuan.ttf").isFile());

        button.performClick();
        assertEquals("yuan", PrefsHolder.prefs.getString(220, null));
        assertNotNull(FontManager.getInstance().getTypeface());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.cur_font_tv).getVisibility());
        // the row's name stands beside its preview
        assertTrue(row.findViewById(R.id.fontname).getRight() <= row.findViewById(R.id.fontimg).getLeft());

        // The system font again: the default typeface, marked in use.
        ((TextView) grid.getChildAt(0).findViewById(R.id.fontdlbtn)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("systemfontoken", PrefsHolder.prefs.getString(220, null));
        assertEquals(Typeface.DEFAULT, FontManager.getInstance().getTypeface());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.cur_font_tv).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.cur_font_tv).getVisibility());
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
