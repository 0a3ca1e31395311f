package com.baidu;

/**
 * Moves a view's content from one position/zoom/rotation to another: setProgress(0..1) puts the
 * current state that far along the way.
 */
public class PositionAnimator {
    private final CameraState from = new CameraState();
    private final CameraState to = new CameraState();
    private final CameraState current = new CameraState();

    public void setStates(CameraState start, CameraState end) {
        from.set(start);
        to.set(end);
        current.set(start);
    }

    public void setProgress(float progress) {
        TransformUtils.interpolateCamera(current, from, to, progress);
    }

    public CameraState getState() {
        return current;
    }
}
