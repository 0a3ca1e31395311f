// Stand-in for the AR face engine (native library and camera, not available): callback: recording started.
package com.baidu.aremotion;

public interface StartRecordCallback {
    void onStart();
}
