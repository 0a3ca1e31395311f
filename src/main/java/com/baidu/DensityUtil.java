package com.baidu;

import android.content.res.Resources;

public final class DensityUtil {
    private DensityUtil() {
    }

    /** Pixels for the given density-independent pixels on this screen. */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
