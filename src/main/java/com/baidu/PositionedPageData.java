/*
 * Page data that also holds a grid position for each cell and the cells that did not fit. When
 * built by PageLayoutBuilder, positions[i] belongs to cells[i]. Arrays are stored as given and may
 * be null.
 */
package com.baidu;

/**
 * 在{@link SimplePageData}的基础上增加了位置信息{@link CellPosition}.
 */
public class PositionedPageData extends SimplePageData implements ExtendedPageData {
    private final CellPosition[] positions;
    private final EmojiCell[] extraCells;

    public PositionedPageData(EmojiCell[] cells, CellPosition[] positions, EmojiCell[] extraCells) {
        super(cells);
        this.positions = positions;
        this.extraCells = extraCells;
    }

    /**
     * 获取{@link CellPosition}对象数组.
     */
    public CellPosition[] getPositions() {
        return positions;
    }

    /*
     * @see com.baidu.ExtendedPageData#getExtraCells()
     */
    @Override
    public EmojiCell[] getExtraCells() {
        return extraCells;
    }
}
