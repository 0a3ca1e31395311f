/*
 * Static helper that hands the given drawable straight to View.setBackground on the view.
 */
package com.baidu;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewCompatHelper {

    private ViewCompatHelper() {
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
