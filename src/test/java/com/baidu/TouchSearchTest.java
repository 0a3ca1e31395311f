package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.baidu.input_heisha.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import com.baidu.input.AcsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import java.util.List;

/**
 * Touch-to-search reads the screen through this app's accessibility service. The system
 * finds the service in the manifest and binds it once the user turned it on; bound, the words
 * under a touched point of the app's window are read from the window's nodes (the lookup the
 * touch overlay asks AcsManager for); unbound, nothing can be read.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchSearchTest {

    @Test
    public void theBoundServiceReadsTheWordsUnderAPoint() {
        Application application = RuntimeEnvironment.getApplication();
        // The host's part of the user turning on the keyboard's accessibility service.
        Settings.Secure.putString(application.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                application.getPackageName() + "/" + AcsService.class.getName());
        SearchJobsIme.start(new EditText(application), "com.example.chat");
        List<ResolveInfo> declared = application.getPackageManager().queryIntentServices(
                new Intent("android.accessibilityservice.AccessibilityService").setPackage(application.getPackageName()),
                PackageManager.GET_META_DATA);
        assertEquals(1, declared.size());
        assertEquals(AcsService.class.getName(), declared.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_ACCESSIBILITY_SERVICE, declared.get(0).serviceInfo.permission);

        // The system binds it and gives it the active window: a line of text in the app.
        AcsService service = Robolectric.setupService(AcsService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        AccessibilityNodeInfo window = node(null, new Rect(0, 0, 320, 470));
        Shadows.shadowOf(window).addChild(node("明天天气预报", new Rect(10, 90, 130, 120)));
        Shadows.shadowOf(service).setRootInActiveWindow(window);
        AcsManager manager = AcsManager.getInstance(application);
        assertTrue(manager.isEnabled());

        AcsManager.AcsSearchResult words = manager.fetchSearchResult(75, 100, "chat");
        assertEquals("明天天气预报", words.getWords());
        assertEquals(3, words.getCursor());
        assertNull(manager.fetchSearchResult(200, 300, "chat"));

        service.onUnbind(new Intent());
        assertFalse(manager.isEnabled());
        assertNull(manager.fetchSearchResult(75, 100, "chat"));
    }

    /**
     * The guide's try (popup 53, which the user opened: no program line does) shows the
     * touch overlay; a touch on the app's text looks its words up, closes the overlay and asks the
     * cloud for them with the device id (cuid), built on the way when this session has none yet.
     */
    @Test
    public void aTouchOnTheOverlaySendsTheWordsUnderItToTheCloud() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        final BlockingQueue<String> asked = new LinkedBlockingQueue<>();
        server.createContext("/v5/acs/wr", exchange -> {
            String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
            asked.add(new String(Base64.decode(body.substring(body.indexOf('=') + 1), Base64.DEFAULT), "UTF-8"));
            byte[] reply = "{\"data\":[\"电影排期\"]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty("ime.server.url", "http://localhost:" + server.getAddress().getPort());
        try {
            Application application = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    application.getPackageName() + "/" + AcsService.class.getName());
            KbMiscKeyboard kb = KbMiscKeyboard.shown();
            AcsService service = Robolectric.setupService(AcsService.class);
            ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
            AccessibilityNodeInfo window = node(null, new Rect(0, 0, 320, 470));
            Shadows.shadowOf(window).addChild(node("周末去看电影", new Rect(20, 200, 140, 230)));
            Shadows.shadowOf(service).setRootInActiveWindow(window);
            assertNull(EmojiInitializer.uaParts);

            ImePopupContainer container = InputCoreManager.popupContainer;
            container.setPopupHandler((byte) 53);
            container.showPopup(kb.ime.softKeyboardView.getView(), true);
            ShadowLooper.idleMainLooper();
            // the guide turns the overlay setting (2812) on when it is first drawn
            container.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            container.findViewById(R.id.acs_setting).performClick();
            ShadowLooper.idleMainLooper();
            // the overlay comes with the keyboard's next layout, after the try's mock click
            kb.ime.softKeyboardView.getView().requestLayout();
            ShadowLooper.idleMainLooper();
            assertTrue(container.getPopupHandler() instanceof SettingsFeedbackView);
            View feed = container.findViewById(R.id.touchFeedView);
            long now = SystemClock.uptimeMillis();
            feed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 90, 215, 0));
            feed.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 90, 215, 0));

            String sent = asked.poll(20, TimeUnit.SECONDS);
            assertNotNull("the looked-up words never reached the cloud", sent);
            JSONObject query = new JSONObject(sent);
            assertEquals("周末去看电影", query.getString("word"));
            assertEquals(EmojiInitializer.uaParts[4], query.getString("cuid"));
            ShadowLooper.idleMainLooper();
            assertFalse(container.isShowing());
        } finally {
            server.stop(0);
            System.clearProperty("ime.server.url");
        }
    }

    static AccessibilityNodeInfo node(String text, Rect bounds) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setBoundsInScreen(bounds);
        return node;
    }
}
