package com.baidu;

/**
 * A tween of a skin animation (TextSpec types 0 and 1): its kind, timing (offset, speed in ms,
 * delay, easing, loop), alignment and the values it runs through, either as start and end ranges
 * or as anchor points. valueMode 0 reads them as positions, 1 as min/max values.
 */
public class ShapeBuilder implements ActionItem {
    private final byte kind;
    private boolean loop;
    private int offset;
    private int speed;
    private byte easing;
    private int delay;
    private byte align;
    private int[] separators;
    private byte valueMode;
    private RandomRange[] start;
    private RandomRange[] end;
    private int[] anchors;

    private ShapeBuilder(byte kind) {
        this.kind = kind;
    }

    public static ShapeBuilder create(byte kind) {
        return new ShapeBuilder(kind);
    }

    @Override
    public int getKind() {
        return kind;
    }

    /** Delay before the tween plus its run time. */
    @Override
    public int getDuration() {
        return delay + speed;
    }

    @Override
    public void setEnabled(boolean loop) {
        this.loop = loop;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setEasing(byte easing) {
        this.easing = easing;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setAlign(byte align) {
        this.align = align;
    }

    public void setSeparators(int[] separators) {
        this.separators = separators;
    }

    public void setValueMode(byte valueMode) {
        this.valueMode = valueMode;
    }

    public void setStart(RandomRange[] start) {
        this.start = start;
    }

    public void setEnd(RandomRange[] end) {
        this.end = end;
    }

    public void setAnchors(int[] anchors) {
        this.anchors = anchors;
    }

    /** A known kind with values to run through: anchors, or start and end of equal length. */
    public boolean isValid() {
        if (kind < 0 || speed <= 0) {
            return false;
        }
        if (anchors != null) {
            return anchors.length > 0;
        }
        return start != null && end != null && start.length == end.length;
    }
}
