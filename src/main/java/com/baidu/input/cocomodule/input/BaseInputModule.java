/*
 * Holds the input controller handed in through setController so other modules can read it with
 * getController. Until one is set, getController returns null, and each later set replaces the
 * earlier controller. Its lifecycle observer adds no callbacks beyond naming no executor.
 */
package com.baidu.input.cocomodule.input;

import com.baidu.BaseImeObserver;
import com.baidu.ImeLifecycleModule;
import com.baidu.InputController;
import com.baidu.input.modular.ObservableImeService;

import java.util.concurrent.ExecutorService;

/**
 * Implementation of {@link IBaseInput}: keeps the input controller for the other modules.
 */
public class BaseInputModule extends ImeLifecycleModule<BaseImeObserver> implements IBaseInput {
    private InputController controller;

    @Override
    protected BaseImeObserver createObserver(ObservableImeService service) {
        return new BaseImeObserver(service) {
            @Override
            protected ExecutorService getExecutor() {
                return null;
            }
        };
    }

    @Override
    public void setController(InputController controller) {
        this.controller = controller;
    }

    @Override
    public InputController getController() {
        return controller;
    }
}
