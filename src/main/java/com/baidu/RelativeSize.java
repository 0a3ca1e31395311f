/*
 * Contract for sizes worked out relative to a reference rectangle.
 */
package com.baidu;

import android.graphics.Rect;

public interface RelativeSize {


    void resize(float width, float height);

    int widthFor(Rect rect);

    int heightFor(Rect rect);
}
