package com.baidu;

import android.content.res.Resources;

/** Small spacings of the key labels, in pixels. */
public final class UiMetrics {
    /** One dp: the gap kept between a key's label and its edges. */
    public static int textPadding = Math.max(1, Math.round(Resources.getSystem().getDisplayMetrics().density));

    private UiMetrics() {
    }
}
