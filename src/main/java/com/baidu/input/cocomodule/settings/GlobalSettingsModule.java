package com.baidu.input.cocomodule.settings;

import android.content.res.Resources;

import com.baidu.BaseImeObserver;
import com.baidu.ImeLifecycleModule;
import com.baidu.input.modular.ObservableImeService;

/**
 * Each call forwards to the observer built by newObserver, so the casts below rely on that
 * observer type.
 */
public class GlobalSettingsModule extends ImeLifecycleModule implements ISettings {
    @Override
    public BaseImeObserver createObserver(ObservableImeService service) {
        return newObserver(service);
    }

    /**
     * Subclasses may override this to supply a different observer; the return type keeps the casts
     * below valid.
     */
    protected ImeGlobalSettingsObserver newObserver(ObservableImeService service) {
        return new ImeGlobalSettingsObserver(service);
    }

    @Override
    public Resources getResources() {
        return ((ImeGlobalSettingsObserver) getObserver()).getResources();
    }

    @Override
    public boolean isHardwareAccelerated() {
        return ((ImeGlobalSettingsObserver) getObserver()).isHardwareAccelerated();
    }

    @Override
    public void loadHomePackages() {
        ((ImeGlobalSettingsObserver) getObserver()).loadHomePackages();
    }

}
