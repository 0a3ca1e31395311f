package com.baidu;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * J15: the logo menu's LAZY item opens the lazy corpus (ready-made phrases) panel over the
 * keyboard. The popup's frame is the nine-patch float_back, whose stretch chunk only the real
 * (native) bitmap decoder reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J15LazyCorpusPanelTest {

    @Test
    public void lazyMenuOpensTheCorpusPanel() {
        SearchJobsIme.start(new EditText(RuntimeEnvironment.getApplication()), "com.example.editor");

        new FunctionMenuItem(MenuFunction.CLICK_INDEX_LAZY, (short) 0, "lazy").execute();
        ShadowLooper.idleMainLooper();

        ImePopupContainer popup = InputCoreManager.popupContainer;
        assertTrue(popup.getPopupHandler() instanceof LazyCorpusPopup);
        assertTrue(popup.getChildCount() > 0);
    }
}
