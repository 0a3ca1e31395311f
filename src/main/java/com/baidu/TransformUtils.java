/*
 * Static helpers that animate between two camera states or two rectangles by linear interpolation,
 * and map points from one camera state's space to another's. interpolateCameraFull copies the
 * start state, then applies zoom, rotation and translation in that order, using the start pivot.
 * mapPointsBetween reuses two static matrices as scratch space instead of allocating new ones.
 */
package com.baidu;

import android.graphics.Matrix;
import android.graphics.RectF;

public class TransformUtils {

    private static final Matrix matrixTemp = new Matrix();
    private static final Matrix matrixInverse= new Matrix();

    /**
     * Example: clamp(5, 0, 3) gives 3 and clamp(-1, 0, 3) gives 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Progress 0 yields a, 1 yields b; values outside 0..1 extrapolate along each edge.
     */
    public static void interpolateRect(RectF rect, RectF a, RectF b, float overallProgress) {
        rect.left = lerp(a.left, b.left, overallProgress);
        rect.top = lerp(a.top, b.top, overallProgress);
        rect.right = lerp(a.right, b.right, overallProgress);
        rect.bottom = lerp(a.bottom, b.bottom, overallProgress);

    }

    public static void interpolateCamera(CameraState result, CameraState start, CameraState end, float overallProgress) {
        interpolateCameraFull(result,
                start, start.getX(), start.getY(),
                end, end.getX(), end.getY(),
                overallProgress);
    }

    public static void interpolateCameraFull(CameraState result,
                                             CameraState start, float startX, float startY,
                                             CameraState end, float endX, float endY, float overallProgress) {
        // copy immediately
        result.set(start);
        //interpolate zoom
        if (!CameraState.equals(start.getZoom(), end.getZoom())) {
            float zoom = lerp(start.getZoom(), end.getZoom(), overallProgress);
            result.zoomTo(zoom, startX, startY);
        }

        //interpolate rotation
        float rotation = Float.NaN;
        float startAngle = start.getRotation();
        float endAngle = end.getRotation();
        // When the angles are more than 180 apart, negative angles are moved into 0..360 first, so
        // the turn goes the short way. E.g. start 170 and end -170 become 170 and 190, and
        // progress 0.5 gives 180 instead of 0.
        if (Math.abs(startAngle - endAngle) <= 180f) {
            // some delta
            if (!CameraState.equals(startAngle, endAngle)) {
                rotation = lerp(startAngle, endAngle, overallProgress);
            }
        } else {
            // animate via 360 degree
            startAngle = startAngle < 0 ? startAngle + 360 : startAngle;
            endAngle = endAngle < 0 ? endAngle + 360 : endAngle;
            if (!CameraState.equals(startAngle, endAngle)) {
                rotation = lerp(startAngle, endAngle, overallProgress);
            }
        }

        // NaN means the angles were equal, so rotateTo is skipped.
        if (!Float.isNaN(rotation)) {
            result.rotateTo(rotation, startX, startY);
        }

        // interpolate translate
        float px = lerp(0f, endX - startX, overallProgress);
        float py = lerp(0f, endY - startY, overallProgress);
        result.translateBy(px, py);
    }

    /**
     * Maps src in place: start's inverted matrix takes the points back to base coordinates, then
     * end's matrix maps them into end's space.
     */
    public static void mapPointsBetween(float[] src, CameraState start, CameraState end) {
        start.get(matrixTemp);
        matrixTemp.invert(matrixInverse);
        matrixInverse.mapPoints(src);
        end.get(matrixTemp);
        matrixTemp.mapPoints(src);
    }

    /**
     * Example: lerp(2, 10, 0.25) = 4.
     */
    public static float lerp(float a, float b, float f) {
        return a + f * (b - a);
    }
}
