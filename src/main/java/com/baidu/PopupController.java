/*
 * Shows, moves, queries and dismisses a popup anchored to a view.
 */
package com.baidu;

import android.view.View;

public interface PopupController {
    void dismiss();

    int getX();

    int getY();

    boolean isShowing();

    void setPosition(int x, int y);

    void show(View view);
}
