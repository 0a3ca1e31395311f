package com.baidu;

/**
 * A cell's place in a grid page: row (y) and column (x).
 */
public class CellPosition {
    private final int y;
    private final int x;

    public CellPosition(int y, int x) {
        this.y = y;
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }
}
