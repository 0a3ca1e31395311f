package com.baidu;

/**
 * The candidate bar of the default panel mode: plain candidates, nothing extra to prepare before
 * drawing (the emoji category bar is the other mode).
 */
public class DefaultModeView extends CandidateBar {
    @Override
    protected void onPrepareDraw(DrawState state) {
    }

    @Override
    protected void onCreate(Object config) {
    }
}
