package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.ocr.ui.OcrEmptyActivity;
import com.baidu.input.ime.ocr.ui.mask.PaintMaskView;
import com.baidu.input.ime.ocr.ui.mask.RectMaskView;
import com.baidu.input.ime.ocr.ui.ocrresult.OcrResultActivity;
import com.baidu.input_heisha.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logo menu's OCR item has the camera take a picture out of the keyboard; the user crops
 * it, the server recognises the cropped part's text, which the result screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrStartTest {
    private HttpServer server;

    @After
    public void stop() {
        SearchJobsIme.serverDefault();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void pictureTakenFromTheKeyboardIsRecognised() throws Exception {
        // A stand-in recognition server on this machine, where the server setting points.
        final List<String> pictures = new CopyOnWriteArrayList<>();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v5/ocr/com/", exchange -> {
            String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                if (field.startsWith("image=")) {
                    pictures.add(URLDecoder.decode(field.substring(6), "UTF-8"));
                }
            }
            byte[] answer = "{\"lines\":[\"今天开会\",\"下午三点\"]}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        SearchJobsIme.serverAt("http://localhost:" + server.getAddress().getPort());
        Application application = RuntimeEnvironment.getApplication();
        SearchJobsIme.start(new EditText(application), "com.example.editor");

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_OCR, (short) 0, "ocr").execute();
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(application).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(OcrEmptyActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        OcrEmptyActivity capture = Robolectric.buildActivity(OcrEmptyActivity.class, started).setup().get();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(capture).getNextStartedActivityForResult();
        assertNotNull(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(camera.intent, Shadows.shadowOf(capture).getNextStartedActivity());
        // The camera (a device: its stand-in here) hands back its small picture.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Shadows.shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", picture));
        ShadowLooper.idleMainLooper();
        // The picture is shown under the crop frame (233 x 100 dp, in the middle); the user drags
        // its lower right corner 50 left and 20 up, then sends.
        View crop = capture.findViewById(android.R.id.content);
        ArrayList<View> found = new ArrayList<>();
        crop.findViewsWithText(found, capture.getString(R.string.ocr_send), View.FIND_VIEWS_WITH_TEXT);
        View frame = ((ViewGroup) found.get(0).getParent().getParent()).getChildAt(0);
        assertTrue(frame instanceof RectMaskView);
        int right = (frame.getWidth() + 233) / 2;
        int bottom = (frame.getHeight() + 100) / 2;
        long time = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, right, bottom, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, right - 50, bottom - 20, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, right - 50, bottom - 20, 0));
        found.get(0).performClick();

        Intent result = null;
        for (int i = 0; i < 100 && result == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            result = Shadows.shadowOf(capture).getNextStartedActivity();
        }
        assertEquals(1, pictures.size());
        // The cropped part is sent.
        byte[] jpeg = Base64.decode(pictures.get(0), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(183, sent.getWidth());
        assertEquals(80, sent.getHeight());
        assertNotNull(result);
        assertEquals(OcrResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("今天开会\n下午三点", result.getStringExtra("ocr_result"));
        assertTrue(capture.isFinishing());
    }

    @Test
    public void aTapOnThePaintMaskSendsTheWholePicture() throws Exception {
        final List<String> pictures = new CopyOnWriteArrayList<>();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v5/ocr/com/", exchange -> {
            String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                if (field.startsWith("image=")) {
                    pictures.add(URLDecoder.decode(field.substring(6), "UTF-8"));
                }
            }
            byte[] answer = "{\"lines\":[\"今天开会\"]}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        SearchJobsIme.serverAt("http://localhost:" + server.getAddress().getPort());
        Application application = RuntimeEnvironment.getApplication();
        SearchJobsIme.start(new EditText(application), "com.example.editor");

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_OCR, (short) 0, "ocr").execute();
        ShadowLooper.idleMainLooper();
        Intent started = Shadows.shadowOf(application).getNextStartedActivity();
        OcrEmptyActivity capture = Robolectric.buildActivity(OcrEmptyActivity.class, started).setup().get();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(capture).getNextStartedActivityForResult();
        // A dark picture from the camera.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        Shadows.shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", picture));
        ShadowLooper.idleMainLooper();
        // The user switches to painting, taps the picture once without dragging, then sends.
        ArrayList<View> found = new ArrayList<>();
        capture.findViewById(android.R.id.content).findViewsWithText(found, capture.getString(R.string.ocr_send),
                View.FIND_VIEWS_WITH_TEXT);
        View send = found.get(0);
        ViewGroup bar = (ViewGroup) send.getParent();
        assertEquals(capture.getString(R.string.ocr_mask_paint), ((TextView) bar.getChildAt(0)).getText().toString());
        bar.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        View paintMask = ((ViewGroup) bar.getParent()).getChildAt(1);
        assertTrue(paintMask instanceof PaintMaskView);
        assertEquals(View.VISIBLE, paintMask.getVisibility());
        int x = paintMask.getWidth() / 2;
        int y = paintMask.getHeight() / 2;
        long time = SystemClock.uptimeMillis();
        paintMask.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        paintMask.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        send.performClick();

        for (int i = 0; i < 100 && !capture.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Nothing was painted, so the whole picture is sent, not a blank one.
        assertEquals(1, pictures.size());
        byte[] jpeg = Base64.decode(pictures.get(0), Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(paintMask.getWidth(), sent.getWidth());
        assertTrue(Color.red(sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2)) < 64);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }
}
