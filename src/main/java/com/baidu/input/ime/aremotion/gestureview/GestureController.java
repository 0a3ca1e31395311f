package com.baidu.input.ime.aremotion.gestureview;

import com.baidu.CameraState;

/**
 * Keeps the position, zoom and rotation that a view's gestures give its content.
 */
public class GestureController {
    private final CameraState state = new CameraState();

    public CameraState getState() {
        return state;
    }
}
