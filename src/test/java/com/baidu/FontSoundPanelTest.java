package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The logo menu's font size item opens the font size panel, whose chosen size is kept when the
 * panel closes; the sound item opens the key sound/vibration panel, whose sound switch is saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontSoundPanelTest {

    @Test
    public void fontSizeAndKeySoundPanels() {
        KbMiscKeyboard.start();
        ImePopupContainer popup = AppContext.popupContainer;

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_FONTSIZE, "font", null).execute();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.getPopupHandler() instanceof SplitLineScrollPanel);
        SeekBar size = (SeekBar) popup.findViewById(R.id.fontsize_seekbar);
        size.setProgress(5);
        popup.dismiss();
        assertEquals(5, AppContext.coreSettings.getByteValue(27));

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_SOUND, "sound", null).execute();
        ShadowLooper.idleMainLooper();
        assertTrue(popup.getPopupHandler() instanceof SplitBoardView);
        CheckBox sound = (CheckBox) popup.findViewById(R.id.checkbox_sound);
        boolean on = sound.isChecked();
        sound.performClick();
        assertEquals(!on, PrefsHolder.prefs.getBoolean(PrefKeys.Keys.soundSwitchKey, on));
        assertEquals(!on, ImeSettings.soundEnabled);
        sound.performClick();
        popup.dismiss();
        AppContext.coreSettings.setByteValue(27, 3);
    }

    /** The level chosen in the panel sizes the candidate bar's words: "ta" is wider at 6 than at 1. */
    @Test
    public void fontSizeLevelReachesTheCandidateBar() {
        KbMiscKeyboard kb = KbMiscKeyboard.shown();
        int small = wordWidth(kb, 1);
        int large = wordWidth(kb, 6);
        assertTrue(small + " < " + large, small < large);
        AppContext.coreSettings.setByteValue(27, 3);
    }

    /** The width of the candidate bar's slot for "ta" typed after the panel's level was set. */
    private static int wordWidth(KbMiscKeyboard kb, int level) {
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_FONTSIZE, "font", null).execute();
        ShadowLooper.idleMainLooper();
        ((SeekBar) AppContext.popupContainer.findViewById(R.id.fontsize_seekbar)).setProgress(level);
        AppContext.popupContainer.dismiss();
        ShadowLooper.idleMainLooper();
        kb.editor.setText("");
        kb.startInput();
        kb.type("ta");
        CandidateBar bar = kb.ime.candidateView.candidateList;
        assertEquals("ta", bar.getCellData(0).value);
        return ReflectionHelpers.<List<Rect>>getField(bar, "slots").get(0).width();
    }

    /** Key sound switched off in the panel keeps the effect the user picked once the panel closes. */
    @Test
    public void keySoundOffKeepsTheChosenEffect() {
        KbMiscKeyboard.start();
        ImePopupContainer popup = AppContext.popupContainer;
        PrefsHolder.prefs.putBoolean(PrefKeys.Keys.soundSwitchKey, true).apply();
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_SOUND, "sound", null).execute();
        ShadowLooper.idleMainLooper();
        ((RadioButton) popup.findViewById(R.id.bt_tum)).performClick();
        ((CheckBox) popup.findViewById(R.id.checkbox_sound)).performClick();
        assertFalse(ImeSettings.soundEnabled);
        popup.dismiss();
        assertEquals(2, SoundHelper.getVibrateLevel());
        assertEquals(2, ImeSettings.effectType);
        PrefsHolder.prefs.putBoolean(PrefKeys.Keys.soundSwitchKey, true).apply();
    }

    /** A skin's twelfth distinct key sound gets its own index like the first eleven. */
    @Test
    public void twelfthSkinSoundGetsAnIndex() {
        SoundConfig sounds = new SoundConfig();
        for (int i = 0; i < 11; i++) {
            sounds.indexOf("/skin/sound" + i + ".ogg");
        }
        assertEquals(11, sounds.indexOf("/skin/sound11.ogg"));
        assertEquals("/skin/sound11.ogg", sounds.getNames()[11]);
        assertEquals(12, sounds.size());
    }
}
