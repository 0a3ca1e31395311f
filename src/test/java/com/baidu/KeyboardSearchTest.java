package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ImeSearchActivity;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logo menu's SEARCH item turns the candidate bar into the search service with its
 * search box, which the touched keys type into and whose text is searched (an empty box shows
 * the hot words, a tap on one searches it; text in a category brings the server's suggestions, a
 * tap on one searches it); text searched from the keyboard (code 53) opens the search page, after first-run
 * consent.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSearchTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keysTouchedInTheSearchServiceAreSearched() throws Exception {
        // A stand-in search server on this machine, where the server setting points; it keeps
        // the search type and text it was asked (the request's qt and s_qr) and answers no cards.
        final List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v5/search/data", exchange -> {
            asked.add(exchange.getRequestURI().getQuery().replaceAll(".*qt=(\\d+).*s_qr=([^&]*).*", "$1:$2"));
            byte[] answer = "{\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // The recommended hot words: one search category, reached by the text "天气" (editor id 102).
        server.createContext("/v5/ss/list", exchange -> {
            byte[] answer = "[{\"content\":\"{\\\"id\\\":1,\\\"categories\\\":[{\\\"prefix\\\":\\\"天气\\\",\\\"prefixFull\\\":\\\"天气\\\",\\\"editorId\\\":102}]}\"}]"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The cloud's stand-in (UDP localhost:4040, the engine stand-in's plain format): suggestion
        // entries (type 9) made from the text the request carries ("预报" added), none for an empty text.
        java.net.DatagramSocket cloud = com.baidu.input.CloudInputTest.bindCloudPort();
        new Thread(() -> {
            try {
                while (true) {
                    java.net.DatagramPacket packet = new java.net.DatagramPacket(new byte[4196], 4196);
                    cloud.receive(packet);
                    String request = new String(packet.getData(), 12, ((packet.getData()[10] & 0xFF) << 8) + (packet.getData()[11] & 0xFF), "UTF-8");
                    String check = request.substring(request.indexOf("check="), request.indexOf('\n', request.indexOf("check=")) + 1);
                    String text = request.contains("text=") ? request.substring(request.indexOf("text=") + 5).trim() : "";
                    if (text.isEmpty()) {
                        continue; // nothing to suggest for
                    }
                    byte[] body = (check + "9\t" + text + "预报\n").getBytes("UTF-8");
                    byte[] answer = new byte[12 + body.length];
                    answer[11] = (byte) body.length;
                    System.arraycopy(body, 0, answer, 12, body.length);
                    cloud.send(new java.net.DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (java.io.IOException closed) {
                // the test is over
            }
        }).start();
        try {
            SearchJobsIme.serverAt("http://localhost:" + server.getAddress().getPort());
            // Cloud input "always" (the cloud page's choice), network features on (what the
            // first-run consent stores) and suggestions on (the server config's "sug").
            android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(com.baidu.input.pub.PreferenceKeys.getInstance().getKey(43), "2").commit();
            EditText editor = new EditText(RuntimeEnvironment.getApplication());
            ImeService ime = SearchJobsIme.start(editor, "com.example.editor", true);
            AppContext.updateImeEnabled(RuntimeEnvironment.getApplication(), true, true);
            NotificationStore.getInstance().importData("{\"status\":0,\"logo_ads_time\":\"0\",\"message_time\":{\"noti\":1},\"sug\":{\"sug_switch\":true}}");

            new FunctionMenuItem(MenuFunction.CLICK_INDEX_SEARCH, (short) 0, "search").execute();
            ShadowLooper.idleMainLooper();
            assertTrue(ime.getCurentState() instanceof SearchServiceCandState);
            SearchServiceCandState search = (SearchServiceCandState) ime.getCurentState();
            // The empty box shows the hot words; a tap on one searches it.
            View hotWord = findText(search.getCandidateView(), "天气");
            assertTrue(hotWord.isShown());
            tap(hotWord);
            assertEquals("天气", search.getSearchEditor().getText().toString());
            assertFalse(hotWord.isShown());
            SearchJobsIme.type(ime, "cat");

            // The keys went into the search box, whose text was searched, not into the app's editor.
            assertEquals("天气cat", search.getSearchEditor().getText().toString());
            assertEquals("", editor.getText().toString());
            for (int i = 0; i < 100 && !asked.contains("0:天气cat"); i++) {
                Thread.sleep(20);
            }
            assertTrue(asked.toString(), asked.contains("0:天气") && asked.contains("0:天气cat"));
            // Text in the weather category brings the server's suggestions in place of the hot words;
            // a tap searches one.
            View suggestion = null;
            for (int i = 0; i < 500 && (suggestion == null || !suggestion.isShown()); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                suggestion = findText(search.getCandidateView(), "天气cat预报");
            }
            assertTrue(String.valueOf(asked), suggestion != null && suggestion.isShown());
            assertFalse(hotWord.isShown());
            tap(suggestion);
            assertEquals("天气cat预报", search.getSearchEditor().getText().toString());
            for (int i = 0; i < 100 && !asked.contains("0:天气cat预报"); i++) {
                Thread.sleep(20);
            }
            assertTrue(asked.toString(), asked.contains("0:天气cat预报"));
            // Emptying the box (the delete key) brings the hot words back, the old rows gone.
            SearchJobsIme.type(ime, "\b\b\b\b\b\b\b");
            assertEquals("", search.getSearchEditor().getText().toString());
            assertTrue(hotWord.isShown());
            assertNull(findText(search.getCandidateView(), "天气cat预报"));

            // Leaving the search service hands the keys back to the app's editor.
            search.clickSearch();
            ShadowLooper.idleMainLooper();
            SearchJobsIme.type(ime, "d");
            assertTrue(editor.getText().toString(), editor.getText().toString().startsWith("d"));
        } finally {
            SearchJobsIme.serverDefault();
            server.stop(0);
            cloud.close();
        }
    }

    @Test
    public void textSearchedFromTheKeyboardOpensTheSearchPageAfterConsent() {
        SearchJobsIme.start(new EditText(RuntimeEnvironment.getApplication()), "com.example.editor");
        // A fresh install: consent not given yet.
        AppContext.coreSettings.setByteOption(1802, 0);

        ActivityLauncher.launchByCode(AppContext.imeService, (byte) 53, "天气");
        ShadowLooper.idleMainLooper();
        Application application = RuntimeEnvironment.getApplication();
        assertNull(Shadows.shadowOf(application).getNextStartedActivity());
        AlertDialog consent = (AlertDialog) AppContext.dialog;
        assertTrue(consent.isShowing());
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent page = Shadows.shadowOf(application).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(ImeSearchActivity.class.getName(), page.getComponent().getClassName());
        ImeSearchActivity activity = Robolectric.buildActivity(ImeSearchActivity.class, page).setup().get();
        WebView web = find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals(activity.getString(R.string.settings_search_url) + "%E5%A4%A9%E6%B0%94",
                Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /** A tap on QQ in a search card's share list shares that card (counted as a QQ share). */
    @Test
    public void cardShareListTapSharesTheCard() {
        Application app = RuntimeEnvironment.getApplication();
        // QQ is installed and takes shared images.
        android.content.pm.ResolveInfo qq = new android.content.pm.ResolveInfo();
        qq.activityInfo = new android.content.pm.ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.activity.JumpActivity";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
                .addCategory(Intent.CATEGORY_DEFAULT).setType("image/jpeg"), qq);
        SearchJobsIme.start(new EditText(app), "com.example.editor");
        com.baidu.input.layout.share.ShareInfo card = new com.baidu.input.layout.share.ShareInfo();
        card.setTitle("天气");
        card.setUrl("https://localhost/weather");

        new com.baidu.input.ime.searchservice.card.module.Sharer(app).shareToQQ(card);
        int shares = StatManager.getInstance().size();
        findText(AppContext.popupContainer, "QQ").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(shares + 1, StatManager.getInstance().size());
    }

    /** A finger on the middle of the view, where the keyboard's window shows it. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long time = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + action * 50, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
