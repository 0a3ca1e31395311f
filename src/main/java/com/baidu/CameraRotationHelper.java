package com.baidu;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

/** The display rotation the camera frames are turned by. */
public class CameraRotationHelper {
    private final Context context;

    public CameraRotationHelper(Context context) {
        this.context = context;
    }

    /** Display rotation in degrees (0, 90, 180, 270). */
    public int getDisplayRotation() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
