/*
 * Bus event that carries a single byte type and is never sticky.
 */
package com.baidu;

public class TypedItem implements BusEvent {
    protected byte type;

    public TypedItem(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    @Override
    public boolean isSticky() {
        return false;
    }
}
