package com.baidu;

import static org.junit.Assert.assertTrue;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J28: the logo menu's editing item (action 83) opens the text-editing panel over the keyboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J28TextEditPanelTest {

    @Test
    public void editorItemOpensTheEditingPanel() {
        KbMiscKeyboard.start();

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_EDITOR, "edit", null).execute();
        ShadowLooper.idleMainLooper();
        ArrowPopupBase panel = AppContext.popupContainer.getPopupHandler();
        assertTrue(panel instanceof SelectionPopupHandler);
        // Its keys (cursor, select, copy, paste) are laid out over the keyboard's width, which
        // the keyboard gets from its skin map (see the report): not tapped here.
    }
}
