package com.baidu;

import android.graphics.Paint;

/** The IME's paint: anti-aliased text and lines. */
public class ImePaint extends Paint {
    public ImePaint() {
        super(Paint.ANTI_ALIAS_FLAG);
    }
}
