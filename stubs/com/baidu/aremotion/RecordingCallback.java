// Stand-in for the AR face engine (native library and camera, not available): callback: a recorded frame.
package com.baidu.aremotion;

public interface RecordingCallback {
    void onDataReceived(byte[] data, int width, int height, int format, boolean keyFrame, long pts);
}
