// Stand-in for the AR face engine (native library and camera, not available): callback: recording stopped.
package com.baidu.aremotion;

public interface StopRecordCallback {
    void onStop(boolean success);
}
