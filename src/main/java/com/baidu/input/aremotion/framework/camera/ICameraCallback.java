package com.baidu.input.aremotion.framework.camera;

/** Told what the AR camera does. */
public interface ICameraCallback {
    void onCameraOpened();

    void onCameraError(int error);
}
