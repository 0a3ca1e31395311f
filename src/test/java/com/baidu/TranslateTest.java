package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.ImeService;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The logo menu's TRANSLATE item opens the search service on its translate tab (type 5);
 * keys touched then go into its search box, whose text is translated by the server and shown as a
 * card.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    private HttpServer server;

    @After
    public void stop() {
        SearchJobsIme.serverDefault();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void translateMenuOpensTheTranslateTab() {
        ImeService ime = SearchJobsIme.start(new EditText(RuntimeEnvironment.getApplication()), "com.example.editor");

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_TRANSLATE, (short) 0, "translate").execute();
        ShadowLooper.idleMainLooper();

        assertTrue(ime.getCurentState() instanceof SearchServiceCandState);
        assertEquals(5, SearchState.getSearchType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keysTouchedGoIntoTheSearchBoxAndTheirTranslationIsShown() throws Exception {
        // A stand-in translation server on this machine, where the server setting points; it
        // keeps the text it was asked to translate (the form's query: Base64 of a JSON object)
        // and answers it from a small dictionary.
        final List<String> asked = new CopyOnWriteArrayList<>();
        final java.util.Map<String, String> dictionary = java.util.Collections.singletonMap("book", "书");
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v5/search/data", exchange -> {
            String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String query = URLDecoder.decode(form.substring(form.indexOf("query=") + 6), "UTF-8");
            byte[] answer;
            try {
                String text = new JSONObject(new String(Base64.getDecoder().decode(query), StandardCharsets.UTF_8))
                        .optString("query");
                asked.add(exchange.getRequestURI().getRawQuery() + " " + text);
                answer = new JSONObject().put("data", new JSONObject().put("from", "en").put("to", "zh")
                        .put("src", text).put("dst", dictionary.getOrDefault(text, "")))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (org.json.JSONException e) {
                answer = new byte[0];
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        SearchJobsIme.serverAt("http://localhost:" + server.getAddress().getPort());

        // The card list posts its results to itself, so the keyboard's window is shown.
        EditText editor = new EditText(RuntimeEnvironment.getApplication());
        ImeService ime = SearchJobsIme.start(editor, "com.example.editor", true);
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_TRANSLATE, (short) 0, "translate").execute();
        ShadowLooper.idleMainLooper();
        SearchServiceCandState search = (SearchServiceCandState) ime.getCurentState();
        SearchJobsIme.type(ime, "book");

        // The keys went into the search box, not into the app's editor.
        assertEquals("book", search.getSearchEditor().getText().toString());
        assertEquals("", editor.getText().toString());
        View cards = search.getCandidateView();
        for (int i = 0; i < 100 && findText(cards, "书") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
            cards.layout(0, 0, cards.getMeasuredWidth(), cards.getMeasuredHeight());
        }
        String last = asked.get(asked.size() - 1);
        assertTrue(last, last.startsWith("qt=5&") && last.endsWith(" book"));
        // The card shows its source over its translation, none of its template's ids or flags.
        TextView translation = findText(cards, "书");
        assertNotNull(translation);
        ViewGroup card = (ViewGroup) translation.getParent();
        assertEquals(2, card.getChildCount());
        assertEquals("book", ((TextView) card.getChildAt(0)).getText().toString());
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return body.toByteArray();
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
