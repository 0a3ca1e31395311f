package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Outside a listed game (here a portrait text field) the logo menu's game keyboard item shows
 * the game keyboard guide instead of entering it; its button turns the game keyboard on (saved).
 * In a listed game (landscape) the item floats the game keyboard, and closing docks it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameKeyboardTest {

    @Test
    public void gameItemShowsTheGuideWhoseButtonTurnsTheGameKeyboardOn() {
        KbMiscKeyboard kb = KbMiscKeyboard.start();
        GameKeyboardManager games = GameKeyboardManager.getInstance();
        games.setKeyboardOpen(false);

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_GAME_KEYBOARD_OPEN, "game", null).execute();
        ShadowLooper.idleMainLooper();

        // Not a game: the keyboard stays as it was and the guide is up.
        assertFalse(games.getActiveForCurrent());
        assertFalse(kb.ime.getCurentState() == kb.ime.getGameFloatCandState());
        Dialog guide = AppContext.themeDialog;
        assertNotNull(guide);
        assertTrue(guide.isShowing());

        guide.findViewById(R.id.aces_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(games.getKeyboardOpen());
        assertTrue(PrefsHolder.primaryPrefs.getBoolean(303, false));
        assertFalse(guide.isShowing());
        // The game keyboard still waits for a game: it is never active in portrait.
        assertFalse(games.isGameKeyboardActive());
        games.setKeyboardOpen(false);
    }

    @Test
    @Config(qualifiers = "land")
    public void inAListedGameTheItemFloatsTheGameKeyboardAndCloseDocksIt() throws Exception {
        // The game list was downloaded before (the server's JSON in the game folder).
        String path = PathManager.getInstance().getPrivateExternalFilesPath("game/") + "game_keyboard_whitelist";
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("[{\"key\":\"com.example.game\",\"title\":\"Game\",\"data\":[\"gg\"]}]".getBytes("UTF-8"));
        }
        KbMiscKeyboard kb = KbMiscKeyboard.start();
        kb.info.packageName = "com.example.game";
        kb.startInput();
        kb.ime.onStartInputView(kb.info, true);
        // The list is read on a background thread.
        for (int i = 0; i < 50 && !GameWhitelistManager.getInstance().isWhitelistPrefix("com.example.game"); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        GameKeyboardManager games = GameKeyboardManager.getInstance();

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_GAME_KEYBOARD_OPEN, "game", null).execute();
        ShadowLooper.idleMainLooper();
        assertTrue(games.getActiveForCurrent());
        assertTrue(games.isGameKeyboardActive());
        assertEquals(kb.ime.getGameFloatCandState(), kb.ime.getCurentState());
        assertTrue(AppContext.isFloatMode());

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_GAME_KEYBOARD_CLOSE, "game", null).execute();
        ShadowLooper.idleMainLooper();
        assertFalse(games.getKeyboardOpen());
        assertFalse(PrefsHolder.primaryPrefs.getBoolean(303, true));
        assertEquals(kb.ime.getStandardCandState(), kb.ime.getCurentState());
        assertFalse(AppContext.isFloatMode());
    }

    @Test
    public void sensitiveWordGuideOverABarAtTheScreenBottomOpensAbove() {
        KbMiscKeyboard.shown();
        GameKeyboardManager games = GameKeyboardManager.getInstance();
        games.setStateOn(true);
        // The floating bar was dragged to the bottom of the screen: no room below it.
        FloatCandUtil.getState().setTop(AppContext.screenHeight - 20);
        games.toggleGameKeyboard();
        ShadowLooper.idleMainLooper();
        ArrowPopupBase guide = InputCoreManager.popupContainer.getPopupHandler();
        assertTrue(guide instanceof HistoryPopup);
        assertTrue(guide.getBottomGap() < 0);
        games.setStateOn(false);
    }

    @Test
    public void firstDownloadOfTheSensitiveWordListIsStoredAndRead() throws Exception {
        // The server's sensitive-word list: Base64 of its JSON, in the answer's data field.
        String list = Base64.getEncoder().encodeToString(
                "[{\"replace\":[[\"a.b\",\"x\"]]}]".getBytes("UTF-8"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v5/string_safty_replace/list", exchange -> {
            byte[] body = ("{\"data\":\"" + list + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("ime.server.url", "http://localhost:" + server.getAddress().getPort());
            ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
            ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
            KbMiscKeyboard.start();
            // First download: the game folder does not exist yet.
            File game = new File(PathManager.getInstance().getPrivateExternalFilesPath("game/"));
            File[] old = game.listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                old[i].delete();
            }
            game.delete();
            File file = new File(game, "harmony_corpus");
            HarmonyCorpusLoader loader = (HarmonyCorpusLoader) DataRegistryFacade.findService("wl_harmony_corpus");
            // The server config names a newer version of the list.
            GameWhitelistManager whitelist = GameWhitelistManager.getInstance();
            whitelist.updateHarmonyTimestamp(whitelist.getHarmonyTimestamp() + 1);
            for (int i = 0; i < 100 && (!file.isFile() || loader.getCorpus() == null); i++) {
                Thread.sleep(30);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(file.isFile());
            assertEquals(list, new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
            assertNotNull(loader.getCorpus());
            assertEquals("x", loader.getCorpus().get(0).getWordReplacements().get(0).get(1));
        } finally {
            server.stop(0);
            System.clearProperty("ime.server.url");
            ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
            ReflectionHelpers.setStaticField(CloudApi.class, "cachedApi", null);
        }
    }
}
