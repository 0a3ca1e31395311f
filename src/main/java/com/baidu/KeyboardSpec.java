package com.baidu;

/**
 * The keyboard to switch to: its type and layout. A null spec means "the current one".
 */
public class KeyboardSpec {
    public final byte type;
    public final byte layout;

    public KeyboardSpec(byte type, byte layout) {
        this.type = type;
        this.layout = layout;
    }
}
