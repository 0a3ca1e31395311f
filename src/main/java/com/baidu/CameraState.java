package com.baidu;

import android.graphics.Matrix;

/**
 * Position, zoom and rotation of a view's content, kept as one matrix. Rotation is in degrees.
 */
public class CameraState {
    private static final float EPSILON = 0.001f;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private float x;
    private float y;
    private float zoom = 1f;
    private float rotation;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZoom() {
        return zoom;
    }

    public float getRotation() {
        return rotation;
    }

    public void get(Matrix out) {
        out.set(matrix);
    }

    public void set(CameraState other) {
        matrix.set(other.matrix);
        x = other.x;
        y = other.y;
        zoom = other.zoom;
        rotation = other.rotation;
    }

    public void translateBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        update(false, false);
    }

    /** Zooms to the given level around the pivot. */
    public void zoomTo(float newZoom, float pivotX, float pivotY) {
        float factor = newZoom / zoom;
        matrix.postScale(factor, factor, pivotX, pivotY);
        update(true, false);
    }

    /** Turns to the given angle around the pivot. */
    public void rotateTo(float angle, float pivotX, float pivotY) {
        matrix.postRotate(angle - rotation, pivotX, pivotY);
        update(false, true);
    }

    private void update(boolean updateZoom, boolean updateRotation) {
        matrix.getValues(values);
        x = values[Matrix.MTRANS_X];
        y = values[Matrix.MTRANS_Y];
        if (updateZoom) {
            zoom = (float) Math.hypot(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_Y]);
        }
        if (updateRotation) {
            rotation = (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_Y]));
        }
    }

    /** Whether two values are equal within a small tolerance. */
    public static boolean equals(float a, float b) {
        return a >= b - EPSILON && a <= b + EPSILON;
    }
}
