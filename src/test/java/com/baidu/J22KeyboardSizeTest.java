package com.baidu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * J22: the logo menu's height item opens the height panel; the one-handed item turns the mini map
 * on (option 70, action 112) and shows its frame once; the two-handed item turns it off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J22KeyboardSizeTest {

    @Test
    public void heightPanelAndOneHandedMode() {
        KbMiscKeyboard.start();
        AppContext.coreSettings.setFlag(70, false);

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_ADJUSTHEIGHT, "height", null).execute();
        ShadowLooper.idleMainLooper();
        assertTrue(AppContext.popupContainer.getPopupHandler() instanceof AdjustHeightView);

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_SINGLE, "single", null).execute();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(AppContext.coreSettings.hasFlag(70));
        assertTrue(AppContext.popupContainer.getPopupHandler() instanceof MiniMapCropView);

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_DOUBLE, "double", null).execute();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertFalse(AppContext.coreSettings.hasFlag(70));
    }
}
