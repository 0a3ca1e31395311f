/*
 * Callbacks through which a popup reports its opening, closing and dismissal, and changes to its
 * bounds, position, size or type byte.
 */
package com.baidu;

import android.graphics.Rect;

public interface PopupListener {
    void onBoundsChanged(Rect rect);

    void onClose();

    void onDismiss();

    void onOpen();

    void onPositionChanged(int x, int y);

    void onSizeChanged(int width, int height);

    void onTypeChanged(byte type);
}
