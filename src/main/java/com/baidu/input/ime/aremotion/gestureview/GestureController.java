package com.baidu.input.ime.aremotion.gestureview;

import com.baidu.CameraState;

/**
 * Keeps the position, zoom and rotation that a view's gestures give its content, and the settings
 * of those gestures.
 */
public class GestureController {
    private final CameraState state = new CameraState();
    private final Settings settings = new Settings();

    public CameraState getState() {
        return state;
    }

    /** How the gestures behave (pan, zoom, animation duration...). */
    public Settings getSettings() {
        return settings;
    }
}
