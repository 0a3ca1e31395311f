package com.baidu;

import android.graphics.Rect;

/** A size in pixels, scaled with the key map. */
public class FixedSize implements RelativeSize {
    private int width;
    private int height;

    public FixedSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void resize(float fw, float fh) {
        width = (int) (width * fw);
        height = (int) (height * fh);
    }

    @Override
    public int widthFor(Rect rect) {
        return width;
    }

    @Override
    public int heightFor(Rect rect) {
        return height;
    }

    @Override
    public String toString() {
        return "A_POS(" + width + "," + height + ")";
    }
}
