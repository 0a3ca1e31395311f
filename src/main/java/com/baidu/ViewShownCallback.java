package com.baidu;

/** Told when the camera's view is shown. */
public interface ViewShownCallback {
    void onViewShown();
}
