/*
 * Holds one boolean fixed at construction and returns it on request.
 */
package com.baidu;

public class FlagHolder {
    private final boolean enabled;

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
