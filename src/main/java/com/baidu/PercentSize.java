/*
 * A size given as whole-number percentages of a reference rectangle's width and height.
 */
package com.baidu;

import android.graphics.Rect;

public class PercentSize implements RelativeSize, Cloneable {


    private final int widthPercent; private final int heightPercent;

    public PercentSize(int x, int y) {
        this.widthPercent = x;
        this.heightPercent = y;
    }

    @Override
    public void resize(float fw, float fh) {

    }

    @Override
    public int widthFor(Rect fromRect) {

        // Multiplies before dividing in integer math, so 50 percent of a 101-pixel width gives
        // 5050 / 100 = 50; a null rectangle gives 0.
        return fromRect == null ? 0 : widthPercent * fromRect.width() / 100;
    }

    @Override
    public int heightFor(Rect fromRect) {

        return fromRect == null ? 0 : heightPercent * fromRect.height() / 100;
    }

    @Override
    public String toString() {
        return "R_POS(" + widthPercent + "," + heightPercent + ")";
    }

    /**
     * A shallow copy is enough because both fields are final ints.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
