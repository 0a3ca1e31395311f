package com.baidu;

import android.graphics.drawable.Drawable;

/** Told whether an image request of ImageLoader produced its picture or failed. */
public interface DrawableLoadCallback {
    void onLoadSuccess(Drawable drawable);

    void onLoadFailure(Drawable errorDrawable);
}
