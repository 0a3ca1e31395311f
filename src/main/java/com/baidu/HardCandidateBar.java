package com.baidu;

/**
 * The candidate bar shown with a hardware keyboard spans the screen width.
 */
public final class HardCandidateBar {
    private HardCandidateBar() {
    }

    public static int getWidth() {
        if (InputCoreManager.getContext() == null) {
            return 0;
        }
        return InputCoreManager.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
