package com.baidu;

/** Told when the camera preview starts and stops being shown. */
public interface ViewShownCallback {
    void onPreviewStart();

    void onPreviewStop();
}
