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
 * J17: the logo menu's SEARCH item turns the candidate bar into the search service with its
 * search box, which the touched keys type into and whose text is searched (an empty box shows
 * the hot words, a tap on one searches it); text searched from the keyboard (code 53) opens the search page, after first-run
 * consent.
 */
@RunWith(RobolectricTestRunner.class)
public class J17KeyboardSearchTest {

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
        server.start();
        try {
            SearchJobsIme.serverAt("http://localhost:" + server.getAddress().getPort());
            EditText editor = new EditText(RuntimeEnvironment.getApplication());
            ImeService ime = SearchJobsIme.start(editor, "com.example.editor", true);

            new FunctionMenuItem(MenuFunction.CLICK_INDEX_SEARCH, (short) 0, "search").execute();
            ShadowLooper.idleMainLooper();
            assertTrue(ime.getCurentState() instanceof SearchServiceCandState);
            SearchServiceCandState search = (SearchServiceCandState) ime.getCurentState();
            // The empty box shows the hot words; a tap on one searches it.
            View hotWord = findText(search.getCandidateView(), "天气");
            assertTrue(hotWord.isShown());
            hotWord.performClick();
            ShadowLooper.idleMainLooper();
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

            // Leaving the search service hands the keys back to the app's editor.
            search.clickSearch();
            ShadowLooper.idleMainLooper();
            SearchJobsIme.type(ime, "d");
            assertTrue(editor.getText().toString(), editor.getText().toString().startsWith("d"));
        } finally {
            SearchJobsIme.serverDefault();
            server.stop(0);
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
