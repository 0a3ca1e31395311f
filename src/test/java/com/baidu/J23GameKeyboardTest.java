package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * J23: outside a listed game (here a portrait text field) the logo menu's game keyboard item shows
 * the game keyboard guide instead of entering it; its button turns the game keyboard on (saved).
 * In a listed game (landscape) the item floats the game keyboard, and closing docks it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J23GameKeyboardTest {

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
}
