package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.SeekBar;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input_heisha.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * J27: the logo menu's font size item opens the font size panel, whose chosen size is kept when the
 * panel closes; the sound item opens the key sound/vibration panel, whose sound switch is saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J27FontSoundPanelTest {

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
}
