/*
 * Plain mutable holder of an int width and height, filled by its constructor.
 */
package com.baidu;

public class Position {
    public int width;
    public int height;

    public Position(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
