package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Plain (not stretched) skin art, drawn with filtering so scaled shapes stay smooth.
 */
public class ThemeBitmapDrawable extends BitmapDrawable {
    public ThemeBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        setFilterBitmap(true);
        setAntiAlias(true);
    }
}
