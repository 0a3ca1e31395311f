package com.baidu;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The real size of the screen an activity is on, in pixels (with system bars). */
public class ScreenMeasure {
    private int width;
    private int height;

    public void measure(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
