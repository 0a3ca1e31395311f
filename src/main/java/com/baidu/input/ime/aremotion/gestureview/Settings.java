/*
 * Holds the switches and limits for gestures on one image. Each setter stores a value and returns
 * this, so calls can be chained. The is… getters combine each feature switch with the master
 * gesturesEnabled switch. Defaults: pan, zoom and double tap on, rotation off, fit INSIDE, maximum
 * zoom 2, animations 300 ms.
 */
package com.baidu.input.ime.aremotion.gestureview;

import android.content.Context;

/** How a gesture-controlled image may be moved, zoomed and fitted (fluent setters). */
public class Settings {
    /** How the image is fitted into the view. */
    public enum Fit {
        HORIZONTAL, VERTICAL, INSIDE, OUTSIDE, NONE
    }

    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    private boolean rotationEnabled;
    private boolean doubleTapEnabled = true;
    private boolean restrictRotation;
    private float overscrollX;
    private float overscrollY;
    private float overzoomFactor = 1f;
    private float maxZoom = 2f;
    private boolean fillViewport;
    private boolean gesturesEnabled = true;
    private Fit fitMethod = Fit.INSIDE;
    private int gravity;
    /**
     * Milliseconds.
     */
    private long animationsDuration = 300L;

    public Settings setPanEnabled(boolean v) { panEnabled = v; return this; }
    public Settings setZoomEnabled(boolean v) { zoomEnabled = v; return this; }
    public Settings setRotationEnabled(boolean v) { rotationEnabled = v; return this; }
    public Settings setDoubleTapEnabled(boolean v) { doubleTapEnabled = v; return this; }
    public Settings setRestrictRotation(boolean v) { restrictRotation = v; return this; }

    /** Overscroll in dp, turned into pixels. */
    public Settings setOverscrollDistance(Context context, float x, float y) {
        // Pixels per dp; e.g. 10 dp at density 3 is stored as 30 px.
        float d = context.getResources().getDisplayMetrics().density;
        overscrollX = x * d;
        overscrollY = y * d;
        return this;
    }

    public Settings setOverzoomFactor(float f) { overzoomFactor = f; return this; }
    public Settings setMaxZoom(float z) { maxZoom = z; return this; }
    public Settings setFillViewport(boolean v) { fillViewport = v; return this; }
    public Settings setGesturesEnabled(boolean v) { gesturesEnabled = v; return this; }
    public Settings setFitMethod(Fit fit) { fitMethod = fit; return this; }
    public Settings setGravity(int g) { gravity = g; return this; }
    public Settings setAnimationsDuration(long ms) { animationsDuration = ms; return this; }

    /**
     * A feature reads as on only while both it and gesturesEnabled are true, so
     * setGesturesEnabled(false) turns all four off without losing their own settings.
     */
    public boolean isPanEnabled() { return gesturesEnabled && panEnabled; }
    public boolean isZoomEnabled() { return gesturesEnabled && zoomEnabled; }
    public boolean isRotationEnabled() { return gesturesEnabled && rotationEnabled; }
    public boolean isDoubleTapEnabled() { return gesturesEnabled && doubleTapEnabled; }
    /**
     * Not gated by gesturesEnabled; returned as set.
     */
    public float getMaxZoom() { return maxZoom; }
    public float getOverzoomFactor() { return overzoomFactor; }
    public Fit getFitMethod() { return fitMethod; }
    public int getGravity() { return gravity; }
    public long getAnimationsDuration() { return animationsDuration; }
}
