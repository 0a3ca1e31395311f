package com.baidu.input.cocomodule.panel;

import android.os.Handler;
import android.os.Looper;

import com.baidu.BaseImeObserver;
import com.baidu.ImeLifecycleModule;
import com.baidu.KeyboardPanelCreatorA;
import com.baidu.KeyboardPanelCreatorB;
import com.baidu.KeyboardPanelCreatorC;
import com.baidu.KeyboardPanelCreatorD;
import com.baidu.KeymapViewManager;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.PanelNavigator;
import com.baidu.input_heisha.ImeService;

import java.util.concurrent.ExecutorService;

/**
 * Implementation of {@link IPanel}: the keyboard window's views (a {@link KeymapViews}), the
 * navigator of the panels shown over the keymap, and the panels' thread (the main thread).
 */
public class PanelModule extends ImeLifecycleModule<BaseImeObserver> implements IPanel {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PanelNavigator navigator = new PanelNavigator();
    private final Controller controller = new Controller() {
        @Override
        public void reset() {
            hideAllPanels();
            navigator.refreshPanels();
        }
    };
    private KeymapViews views;

    @Override
    protected BaseImeObserver createObserver(ObservableImeService service) {
        return new BaseImeObserver(service) {
            @Override
            protected ExecutorService getExecutor() {
                return null;
            }
        };
    }

    /**
     * Makes the window's views for the service. The keyboard view (SoftView) makes its panels by
     * type itself, as the creators would.
     */
    @Override
    public void init(KeyboardPanelCreatorA creatorA, KeyboardPanelCreatorB creatorB,
            KeyboardPanelCreatorC creatorC, KeyboardPanelCreatorD creatorD, ImeService service) {
        if (views == null || views.getService() != service) {
            views = new KeymapViews(service);
        }
    }

    @Override
    public boolean isReady() {
        return views != null;
    }

    @Override
    public KeymapViewManager getKeymapViewManager() {
        return views;
    }

    @Override
    public Controller getController() {
        return controller;
    }

    @Override
    public PanelNavigator getPanelNavigator() {
        return navigator;
    }

    /** Takes away every panel shown in place of the keymap; the keymap is shown again. */
    @Override
    public void hideAllPanels() {
        if (views != null) {
            views.clearViews();
            views.showKeymap();
        }
    }

    @Override
    public void post(Runnable runnable) {
        if (runnable != null) {
            handler.post(runnable);
        }
    }
}
