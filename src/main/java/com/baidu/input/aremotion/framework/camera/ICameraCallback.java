package com.baidu.input.aremotion.framework.camera;

/** Told when the AR camera fails (it can't be opened, or stops). */
public interface ICameraCallback {
    void onError(Throwable e);
}
