package com.baidu;

import android.graphics.Rect;

/**
 * One item (cell) of a key style in the skin: its key code and text, where it sits in the key
 * (position, offset, size, origin, padding, alignment), the style references that draw it (facade,
 * layer, drawable, text style), an alternate item and a linked item, and its animations per state
 * (0 pressed, 1 idle), built from the animation references on {@link #prepare}.
 */
public class ItemRef {

    public static final byte STATE_PRESSED = 0;
    public static final byte STATE_IDLE = 1;

    /** Visible always (0), only while the key is highlighted (1), or only while it is not (2). */
    public byte visibility;

    public int keyCode;
    public int code;
    public String text;
    public String label;
    public byte alignType;
    public int position;
    public float[] offset = new float[2];
    public float[] size = new float[2];
    public int[] origin = new int[2];
    public int[] padding = new int[4];

    public ColorSource facadeRef;
    public ColorSource layerRef;
    public ColorSource drawableRef;
    public ColorSource styleRef;

    public boolean alternateEnabled;
    public short alternateId;
    public boolean hasLinkedKey;
    public short linkedIndex;

    /** Animation references per state: the idle animation, the press animation and its sequence. */
    public ColorSource idleAnimRef;
    public ColorSource pressAnimRef;
    public ColorSource[] pressSeqRefs;

    public boolean prepared;
    private final KeyAnimationGroup[] animations = new KeyAnimationGroup[2];
    private final byte[] states = new byte[3];

    public String getLabel() {
        return label;
    }

    public boolean hasAlternate() {
        return alternateEnabled && alternateId > 0;
    }

    public short getAlternateId() {
        return alternateId;
    }

    public short getLinkedIndex() {
        return linkedIndex;
    }

    public boolean isVisible(boolean highlighted) {
        switch (visibility) {
            case 1:
                return highlighted;
            case 2:
                return !highlighted;
            default:
                return true;
        }
    }

    /** Moves the item down by the amount. */
    public void offsetBy(float dy) {
        offset[1] += dy;
    }

    /**
     * Builds the animation of the state for the item's rect, drawn through the key's layout
     * context; {@code type} is the display type of the group.
     */
    public void prepare(byte state, byte type, Rect rect, LayoutContext context) {
        if (state != STATE_PRESSED && state != STATE_IDLE) {
            return;
        }
        if (animations[state] != null) {
            animations[state].remove();
        }
        KeyAnimationGroup.Builder builder = new KeyAnimationGroup.Builder();
        builder.setContext(context);
        builder.setType(type);
        if (state == STATE_PRESSED) {
            builder.setStateId(EventKey.ID_PRESS);
            builder.setPressedSpec(pressAnimRef, rect);
            if (pressSeqRefs != null) {
                builder.setSeqSpecsAll(pressSeqRefs);
            }
        } else {
            builder.setNormalSpec(idleAnimRef, rect);
        }
        animations[state] = builder.build();
        prepared = true;
    }

    public KeyAnimationGroup getAnimation(byte state) {
        return state == STATE_PRESSED || state == STATE_IDLE ? animations[state] : null;
    }

    public boolean isAnimationStarted(byte state) {
        KeyAnimationGroup group = getAnimation(state);
        return group != null && group.isAnyStarted();
    }

    public void startAnimation(byte state) {
        KeyAnimationGroup group = getAnimation(state);
        if (group != null) {
            group.start();
        }
    }

    /** Puts every animation back to its start. */
    public void resetAnimations() {
        for (KeyAnimationGroup group : animations) {
            if (group != null) {
                group.reset();
            }
        }
    }

    /** Records a state value of the item: {@code which} 0 released, 1 pressed, for the given part. */
    public void setState(byte which, byte part) {
        if (part >= 0 && part < states.length) {
            states[part] = which;
        } else {
            states[0] = which;
        }
    }

    public byte getState(byte part) {
        return part >= 0 && part < states.length ? states[part] : states[0];
    }
}
