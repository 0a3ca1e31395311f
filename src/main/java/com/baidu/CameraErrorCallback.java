package com.baidu;

/** Told when the camera fails. */
public interface CameraErrorCallback {
    void onError(Throwable e);
}
