package com.baidu;

import android.view.View;

/**
 * A keyboard part that reads hover events for accessibility.
 */
public interface AccessibleView {
    View getView();

    void setHoverListener(View.OnHoverListener listener);

    void removeHoverListener();
}
