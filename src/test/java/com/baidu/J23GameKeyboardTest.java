package com.baidu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * J23: outside a listed game (here a portrait text field) the logo menu's game keyboard item shows
 * the game keyboard guide instead of entering it; its button turns the game keyboard on (saved).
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
}
