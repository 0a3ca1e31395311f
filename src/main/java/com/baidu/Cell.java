package com.baidu;

/**
 * One cell of a skin's condition file: the style it applies, loaded ahead by finish.
 */
public class Cell {
    private StyleRef style;

    public void setContext(StyleRef style) {
        this.style = style;
    }

    public void finish() {
        if (style != null) {
            style.init();
        }
    }
}
