/*
 * Holds a placed item's centre, x/y scale and angle, and uses them both to draw it and to test
 * touches. draw maps content drawn around (0, 0) through scale, then rotation, then translation,
 * and containsPoint applies the inverse steps to a touch point. applyPosAndScale copies a
 * gesture's result in, and the min/max getters give the axis-aligned bounds of the turned box.
 */
package com.baidu.input.ime.aremotion.turboimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.baidu.TouchPointState;

/**
 * Something placed on the AR editing layer (a text or a picture) that the user moves, scales and
 * turns: subclasses give its size and draw it untransformed around (0, 0).
 */
public abstract class MultiTouchObject {
    protected float centerX;
    protected float centerY;
    protected float scaleX = 1f;
    protected float scaleY = 1f;
    /** Radians. */
    protected float angle;

    protected MultiTouchObject() {
    }

    /**
     * Copies the placement only; subclasses copy their own content.
     */
    protected MultiTouchObject(MultiTouchObject other) {
        centerX = other.centerX;
        centerY = other.centerY;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        angle = other.angle;
    }

    protected abstract float getWidth();

    protected abstract float getHeight();

    /** Draws the content centred on (0, 0), before scale and rotation. */
    protected abstract void drawContent(Canvas canvas);

    /** Prepares the object and centres it at (centerX, centerY). */
    public void load(Context context, float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void draw(Canvas canvas) {
        // save and restore keep these transforms from reaching drawing done after this object.
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        drawContent(canvas);
        canvas.restore();
    }

    public boolean containsPoint(float x, float y) {
        // Undoes translation, rotation and scale in reverse order; e.g. width 100, scale 2, angle
        // 0, centre (50, 50): touch (140, 50) maps to (45, 0), which is inside since 45 <= 50.
        Matrix inverse = new Matrix();
        inverse.postTranslate(-centerX, -centerY);
        inverse.postRotate((float) -Math.toDegrees(angle));
        inverse.postScale(1f / scaleX, 1f / scaleY);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return Math.abs(p[0]) <= getWidth() / 2f && Math.abs(p[1]) <= getHeight() / 2f;
    }

    /** Takes the position and whichever of scale and rotation the state has set. */
    public boolean applyPosAndScale(TouchPointState state) {
        if (state == null) {
            return false;
        }
        centerX = state.getX();
        centerY = state.getY();
        // A separate x/y scale wins over a single scale; when neither is set, or rotation is not
        // set, the old values stay.
        if (state.isScaleXYSet()) {
            scaleX = state.getScaleX();
            scaleY = state.getScaleY();
        } else if (state.isScaleSet()) {
            scaleX = state.getScale();
            scaleY = state.getScale();
        }
        if (state.isRotationSet()) {
            angle = state.getRotation();
        }
        // Returns false only for a null state.
        return true;
    }

    public float getCenterX() { return centerX; }
    public float getCenterY() { return centerY; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getAngle() { return angle; }

    /**
     * Half-width of the rotated box's axis-aligned bounds; e.g. 100×40 at scale 1 turned by π/2
     * gives 20 here and 50 in halfExtentY.
     */
    private float halfExtentX() {
        double c = Math.abs(Math.cos(angle));
        double s = Math.abs(Math.sin(angle));
        return (float) (getWidth() * scaleX / 2 * c + getHeight() * scaleY / 2 * s);
    }

    private float halfExtentY() {
        double c = Math.abs(Math.cos(angle));
        double s = Math.abs(Math.sin(angle));
        return (float) (getWidth() * scaleX / 2 * s + getHeight() * scaleY / 2 * c);
    }

    public float getMinX() { return centerX - halfExtentX(); }
    public float getMaxX() { return centerX + halfExtentX(); }
    public float getMinY() { return centerY - halfExtentY(); }
    public float getMaxY() { return centerY + halfExtentY(); }
}
