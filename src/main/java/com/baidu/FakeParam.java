/*
 * Placeholder action item with kind -1 and a fixed duration; enabling is ignored. The builder
 * creates one with duration -1 wherever an item slot is missing.
 */
package com.baidu;

public class FakeParam implements ActionItem {
    private static final FakeParam DEFAULT = new FakeParam(-1);
    private int duration = 0;

    public FakeParam(int duration) {
        this.duration = duration;
    }

    /** The shared placeholder, with duration -1 as the builder uses. */
    public static FakeParam getDefault() {
        return DEFAULT;
    }

    @Override
    public int getKind() {
        return -1;
    }

    @Override
    public int getDuration() {
        return this.duration;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
