package com.baidu.input.cocomodule.panel;

import com.baidu.KeyboardPanelCreatorA;
import com.baidu.KeyboardPanelCreatorB;
import com.baidu.KeyboardPanelCreatorC;
import com.baidu.KeyboardPanelCreatorD;
import com.baidu.KeymapViewManager;
import com.baidu.PanelNavigator;
import com.baidu.input_heisha.ImeService;

/**
 * The panel module as other parts of the keyboard reach it through ServiceLocator: it builds the
 * keyboard panels, shows and hides them, and runs work on the panels' thread.
 */
public interface IPanel {

    /** The panel controller. */
    interface Controller {
        /** Drops the panel state back to the keyboard's start. */
        void reset();
    }

    void init(KeyboardPanelCreatorA creatorA, KeyboardPanelCreatorB creatorB,
            KeyboardPanelCreatorC creatorC, KeyboardPanelCreatorD creatorD, ImeService service);

    boolean isReady();

    KeymapViewManager getKeymapViewManager();

    Controller getController();

    PanelNavigator getPanelNavigator();

    void hideAllPanels();

    void post(Runnable runnable);
}
