package com.baidu;

/**
 * A skin element that the skin loader fills attribute by attribute; active while the renderer it
 * is attached to is.
 */
public abstract class SkinNode extends BaseElement {

    public abstract void parseAttribute(SkinContext context, int id, byte[] src, int size);

    public boolean isActive() {
        return isEnabled();
    }
}
