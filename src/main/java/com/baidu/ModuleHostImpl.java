/*
 * Hands modules the hosting ImeService: the service itself serves as their Context, and input-view
 * visibility is read from it on each call, not cached.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input_heisha.ImeService;

/**
 * The service as host of its modules.
 */
public class ModuleHostImpl implements ModuleHost {
    private final ImeService service;

    public ModuleHostImpl(ImeService service) {
        this.service = service;
    }

    @Override
    public Context getContext() {
        return service;
    }

    @Override
    public boolean isInputViewShown() {
        return service.isInputViewShown();
    }
}
