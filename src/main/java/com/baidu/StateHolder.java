/*
 * Pairs a key code with an enabled flag set at construction; only subclasses or same-package code
 * can change them.
 */
package com.baidu;

public class StateHolder {
    protected int keyCode;
    protected boolean enabled;

    public StateHolder(int keyCode, boolean enabled) {
        this.keyCode = keyCode;
        this.enabled = enabled;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
