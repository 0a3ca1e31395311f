package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * J26: items of the toolbar's logo menu: night mode is switched and kept (option 32), the DIY item
 * puts the open menu into reorder mode, and the hide item closes the keyboard window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J26LogoMenuTest {

    @Test
    public void nightModeReorderAndHide() {
        KbMiscKeyboard kb = KbMiscKeyboard.start();
        boolean night = ImeSettings.nightMode;

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_NIGHTMODE, "night", null).execute();
        ShadowLooper.idleMainLooper();
        assertEquals(!night, ImeSettings.nightMode);
        assertEquals(!night, AppContext.coreSettings.getFlag(32));
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_DAYMODE, "day", null).execute();
        ShadowLooper.idleMainLooper();
        assertEquals(night, ImeSettings.nightMode);
        assertEquals(night, AppContext.coreSettings.getFlag(32));

        // The logo menu (the popup's handler 1, as the toolbar's logo key opens it); its DIY item
        // turns on reordering.
        AppContext.popupContainer.setPopupHandler((byte) 1);
        AppContext.popupContainer.showAt(kb.ime.getKeymapViewManager().getView());
        MenuBarManager.setDisplayMode((byte) 2);
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_LOGOMENU_DIY, "diy", null).execute();
        assertTrue(MenuBarManager.isDisplayModeOne());
        ((DraggablePanel) AppContext.popupContainer.getPopupHandler()).setDragEnabled(false);

        // The host's part: the system gives the service its window token and shows the window.
        // (Robolectric has no display area for attachToken, so the token is set where it puts it.)
        Binder token = new Binder();
        ReflectionHelpers.setField(kb.ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(kb.ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, token));
        kb.ime.showWindow(true);
        ShadowLooper.idleMainLooper();
        assertTrue(kb.ime.isInputViewShown());
        new FunctionMenuItem(MenuFunction.CLICK_INDEX_HIDE_SOFTVIEW, "hide", null).execute();
        ShadowLooper.idleMainLooper();
        assertFalse(kb.ime.isInputViewShown());
    }
}
