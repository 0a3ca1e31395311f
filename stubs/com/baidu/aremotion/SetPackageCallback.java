// Stand-in for the AR face engine (native library and camera, not available): callback: an effect package was set.
package com.baidu.aremotion;

public interface SetPackageCallback {
    void onSettingCallback();
}
