/*
 * Holds one multi-touch transform as plain values; set overwrites every field at once, and each
 * flag tells the reader whether its value should be applied.
 */
package com.baidu;

/**
 * A multi-touch transform: position, and which of scale, x/y scale and rotation (radians) are
 * set.
 */
public class TouchPointState {
    private float x;
    private float y;
    private boolean scaleSet;
    /**
     * Scales start at 1, the identity, so an object never set reads as no scaling.
     */
    private float scale = 1f;
    private boolean scaleXYSet;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private boolean rotationSet;
    private float rotation;

    public TouchPointState() {
    }

    public void set(float x, float y, boolean scaleSet, float scale, boolean scaleXYSet, float scaleX,
                    float scaleY, boolean rotationSet, float rotation) {
        this.x = x;
        this.y = y;
        this.scaleSet = scaleSet;
        // Zero is stored as 1, so a caller passing 0 for an unused scale never collapses the
        // transform: scale 0f reads back as 1f, 0.5f stays 0.5f.
        this.scale = scale == 0f ? 1f : scale;
        this.scaleXYSet = scaleXYSet;
        this.scaleX = scaleX == 0f ? 1f : scaleX;
        this.scaleY = scaleY == 0f ? 1f : scaleY;
        this.rotationSet = rotationSet;
        this.rotation = rotation;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public boolean isScaleSet() { return scaleSet; }
    public float getScale() { return scale; }
    public boolean isScaleXYSet() { return scaleXYSet; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public boolean isRotationSet() { return rotationSet; }
    public float getRotation() { return rotation; }
}
