package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The logo menu turns emoji suggestions off at once; turning them on asks first (the two-step
 * confirm panel), and its button saves the option and tells the user. A newer emoji-suggestion
 * data version named by the server config is fetched and installed into the engine; once installed,
 * typing a keyword offers its emoji as a candidate, and a tap commits it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmojiSuggestTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
            System.clearProperty("ime.server.url");
            ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
            ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        }
    }

    @Test
    public void menuTurnsEmojiSuggestionsOffAndOnAfterConfirm() {
        Application application = RuntimeEnvironment.getApplication();
        ImeService ime = Robolectric.buildService(ImeService.class).create().get();
        EditText editor = new EditText(application);
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.editor";
        InputConnection connection = editor.onCreateInputConnection(info);
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, connection),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        ime.onCreateInputView();
        ime.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_EMOJI_INVER_CLOSE, (short) 0, "close").execute();
        ShadowLooper.idleMainLooper();
        assertFalse(PrefsHolder.prefs.getBoolean(224, true));

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_EMOJI_INVER_OPEN, (short) 0, "open").execute();
        ShadowLooper.idleMainLooper();
        ImePopupContainer popup = InputCoreManager.popupContainer;
        assertTrue(popup.getPopupHandler() instanceof TwoStepConfirmView);
        // not on before the user confirms
        assertFalse(PrefsHolder.prefs.getBoolean(224, true));
        View confirm = popup.findViewById(R.id.two_step_confirm_confirm_button);
        assertNotNull(confirm);
        confirm.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(PrefsHolder.prefs.getBoolean(224, false));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "keyshidden-nokeys")
    public void typedKeywordOffersItsEmoji() throws Exception {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        // the emoji-suggestion data as the download leaves it, installed into the engine
        File data = new File(EmojiInvertInstaller.getInvertPath());
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), "xiao \uD83D\uDE04\n".getBytes(StandardCharsets.UTF_8));
        EmojiInvertInstaller.installCells(9, 3, 5L, 0L);
        assertEquals(9, EmojiInvertInstaller.loadState()[1]);

        kb.type("xiao");
        CandidateBar bar = kb.ime.candidateView.candidateList;
        int found = -1;
        for (int i = 0; i < bar.getCandidateCount() && found < 0; i++) {
            if ("\uD83D\uDE04".equals(bar.getCellData(i).value)) {
                found = i;
            }
        }
        assertTrue(found >= 0);

        // a tap on it (where the bar was drawn) puts the emoji into the editor
        View candidates = kb.ime.candidateView.getHostView();
        candidates.draw(new Canvas(Bitmap.createBitmap(candidates.getWidth(), candidates.getHeight(), Bitmap.Config.ARGB_8888)));
        kb.tap(candidates, ReflectionHelpers.<List<Rect>>getField(bar, "slots").get(found));
        assertEquals("\uD83D\uDE04", kb.editor.getText().toString());
    }

    @Test
    public void newerEmojiSuggestionDataIsInstalled() throws Exception {
        Robolectric.buildService(ImeService.class).create();
        // the server: the upgrade answer names the data file, which it serves as well
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        final String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/v5/emojiinvert/upgrade", exchange -> {
            byte[] answer = ("{\"data\":[{\"file\":\"" + base + "/files/invert.txt\",\"id\":9,"
                    + "\"net_level\":0,\"version_code\":3}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/files/invert.txt", exchange -> {
            byte[] cell = "xiao \uD83D\uDE04\nku \uD83D\uDE2D\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, cell.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(cell);
            }
        });
        server.start();
        System.setProperty("ime.server.url", base);
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        EmojiInvertInstaller.saveState(-1, -1, 0);
        InputCoreManager.coreSettings.setLong((short) 2687, 0L);

        // the server config the keyboard fetched names version 5 of the data
        NotificationStore.getInstance().importData("{\"status\":0,\"logo_ads_time\":\"0\",\"message_time\":{\"noti\":1},\"content_ver\":{\"emoji_invert_ver\":5}}");

        for (int i = 0; i < 250 && EmojiInvertInstaller.loadState()[1] != 9; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int[] state = EmojiInvertInstaller.loadState();
        assertTrue(state[0] >= 0);
        assertEquals(9, state[1]);
        assertEquals(3, state[2]);
        assertEquals(5L, InputCoreManager.coreSettings.getLong((short) 2687));
        assertFalse(new File(EmojiInvertInstaller.getInvertPath()).exists());
    }
}
