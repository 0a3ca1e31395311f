/*
 * Panel hooks for creation, computing height from the default, current height and insets,
 * preparing to show, and destruction.
 */
package com.baidu;

import android.graphics.Rect;

public interface PanelLayoutHandler {
    void onCreate();
    int computeHeight(int defaultHeight, int currentHeight, Rect insets);
    void onPrepareShow();
    void onDestory();
}
