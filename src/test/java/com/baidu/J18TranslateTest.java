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
 * J18: the logo menu's TRANSLATE item opens the search service on its translate tab (type 5);
 * text typed in its search box is translated by the server and shown as a card.
 */
@RunWith(RobolectricTestRunner.class)
public class J18TranslateTest {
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
    public void textTypedInTheSearchBoxIsTranslatedByTheServer() throws Exception {
        // A stand-in translation server on this machine, where the server setting points; it
        // keeps the text it was asked to translate (the form's query: Base64 of a JSON object).
        final List<String> asked = new CopyOnWriteArrayList<>();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v5/search/data", exchange -> {
            String form = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String query = URLDecoder.decode(form.substring(form.indexOf("query=") + 6), "UTF-8");
            try {
                asked.add(exchange.getRequestURI().getRawQuery() + " "
                        + new JSONObject(new String(Base64.getDecoder().decode(query), StandardCharsets.UTF_8))
                        .optString("query"));
            } catch (org.json.JSONException e) {
                asked.add(form);
            }
            byte[] answer = "{\"data\":{\"from\":\"zh\",\"to\":\"en\",\"src\":\"你好\",\"dst\":\"hello\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        SearchJobsIme.serverAt("http://localhost:" + server.getAddress().getPort());

        // The card list posts its results to itself, so the keyboard's window is shown.
        ImeService ime = SearchJobsIme.start(new EditText(RuntimeEnvironment.getApplication()), "com.example.editor", true);
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_TRANSLATE, (short) 0, "translate").execute();
        ShadowLooper.idleMainLooper();
        SearchServiceCandState search = (SearchServiceCandState) ime.getCurentState();
        search.getSearchEditor().setText("你好");

        View cards = search.getCandidateView();
        for (int i = 0; i < 100 && findText(cards, "hello") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
            cards.layout(0, 0, cards.getMeasuredWidth(), cards.getMeasuredHeight());
        }
        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).startsWith("qt=5&") && asked.get(0).endsWith(" 你好"));
        assertNotNull(findText(cards, "hello"));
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
