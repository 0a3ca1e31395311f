package com.baidu;

/**
 * Placeholder param with kind -1. The builder always passes -1 as duration.
 */
public class FakeParam implements ActionItem {
    private int duration = 0;

    public FakeParam(int duration) {
        this.duration = duration;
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
