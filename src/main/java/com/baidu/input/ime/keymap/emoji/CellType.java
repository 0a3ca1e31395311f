package com.baidu.input.ime.keymap.emoji;

/** Footprint of an emoji cell in the grid, rows x columns. */
public enum CellType {
    OneXOne(1, 1),
    OneXTwo(1, 2),
    TwoXOne(2, 1),
    TwoXTwo(2, 2);

    private final int row;
    private final int column;

    CellType(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    /** Number of grid slots the cell covers. */
    public int getArea() {
        return row * column;
    }

    /** Size used to order cells, larger first: the area. */
    public int getSize() {
        return getArea();
    }
}
