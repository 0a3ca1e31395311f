/*
 * Lays out cells on a 4*4 page. layout clears the occupancy map and fills the fixed slot tables.
 * placeCells then walks the input in order, asks findSlot for the first free slot of the cell's
 * size at or after the last slot that size used, and records the result in positions and
 * occupancy. canPlace and isInBounds test a slot against occupancy, where each square holds
 * emptySlotMark, the index of the cell anchored there, or unavailabeSlotMark for the other squares
 * a cell covers. Each size only moves forward through its own table, so once that table is used up
 * a cell keeps a null position.
 */
package com.baidu;

import com.baidu.input.ime.keymap.emoji.CellType;

import java.util.Arrays;

/**
 * @file GridPageBuilder.java
 * @brief
 *        GridPageBuilder : 4*4规格的页面编辑器，适用于cell全是1*1规格[Common]类型的情况;不适用于包含1*2或2*2这些特殊规格的页面,
 *        使用该布局引擎时，输入的单元列表中必须全部是Common类型的cell，否则很可能布局失败。
 */
public class GridPageBuilder implements LayoutEngine<EmojiCell> {

    /**
     * instmacro: emptySlotMark
     * 
     * @brief 空闲槽位标志常量
     */
    private static final int emptySlotMark = Integer.MIN_VALUE;

    /**
     * instmacro: unavailabeSlotMark
     * 
     * @brief 以存在cell的占用区域标示常量
     */
    private static final int unavailabeSlotMark = emptySlotMark + 1;

    /**
     * Row count of the page; a slot's getY() is checked against it and indexes the first dimension
     * of occupancy.
     */
    private static final int MaxRow = 4;

    /**
     * Column count of the page; a slot's getX() is checked against it and indexes the second
     * dimension of occupancy.
     */
    private static final int MaxCol = 4;

    /**
     * instmacro: cells
     * 
     * @brief 输入的原始cell数组对象
     */
    private EmojiCell[] cells;

    /**
     * instmacro: positions
     * 
     * @brief 位置信息，在页面编辑完成之后，数组中的每一个对象表示cell[i]在页面中的位置。
     */
    private CellPosition[] positions;

    /**
     * instmacro: twoByTwoSlots
     * 
     * @brief 2*2规格的占位区域
     */
    private CellPosition[] twoByTwoSlots;

    /**
     * instmacro: oneByTwoSlots
     * 
     * @brief 1*2规格的占位区域
     */
    private CellPosition[] oneByTwoSlots;

    /**
     * instmacro: oneByOneSlots
     * 
     * @brief 1*1规格的占位区域
     */
    private CellPosition[] oneByOneSlots;

    /**
     * instmacro: occupancy
     * 
     * @brief 整个4*4页面的占位图，用来协助占位检测。
     */
    private int[][] occupancy = new int[MaxRow][MaxCol];

    /**
     * @fn layout()
     * @brief 布局矩阵
     * @return PageData
     */
    @Override
    public ExtendedPageData layout(EmojiCell[] cells) {
        // Kept for toString; positions is a new array on every call, so pages returned earlier
        // keep their own positions.
        this.cells = cells;
        if (cells == null || cells.length == 0) {
            positions = null;
        } else {
            positions = new CellPosition[cells.length];
        }

        // Null or empty input gives a null page, and occupancy is left untouched.
        if (cells == null || cells.length == 0) {
            return null;
        }

        // Reset on every call so one builder can lay out several pages; without it, squares from
        // the previous page would stay taken and findSlot would skip them.
        for (int row = 0; row < MaxRow; row++) {
            for (int col = 0; col < MaxCol; col++) {
                occupancy[row][col] = emptySlotMark;
            }
        }

        // findSlot reads the slot tables, so they must exist before placeCells runs.
        initSlots();

        placeCells(cells);

        // positions[i] belongs to cells[i]; an entry stays null for a cell that got no slot.
        return new PositionedPageData(cells, positions, null);
    }

    /**
     * @fn initSlots()
     * @brief 初始化各规格的占位起点
     */
    private void initSlots() {
        // 初始化大规格为2*2的占位起点
        twoByTwoSlots = new CellPosition[4];
        // 初始化大规格为1*2的占位起点
        oneByTwoSlots = new CellPosition[8];
        // 初始化标准规格1*1的占位起点
        oneByOneSlots = new CellPosition[16];

        // 2*2规格的占位起点
        twoByTwoSlots[0] = new CellPosition(0, 0);
        // The 2*2 anchors are the corners of the four quadrants, in the same quadrant order the
        // other tables follow.
        twoByTwoSlots[1] = new CellPosition(0, 2);
        twoByTwoSlots[2] = new CellPosition(2, 0);
        twoByTwoSlots[3] = new CellPosition(2, 2);

        // 1*2规格的占位起点
        oneByTwoSlots[0] = new CellPosition(0, 0);
        // Two 1*2 anchors per quadrant, listed quadrant by quadrant; findSlot only moves forward
        // through this order.
        oneByTwoSlots[1] = new CellPosition(1, 0);
        oneByTwoSlots[2] = new CellPosition(0, 2);
        oneByTwoSlots[3] = new CellPosition(1, 2);
        oneByTwoSlots[4] = new CellPosition(2, 0);
        oneByTwoSlots[5] = new CellPosition(3, 0);
        oneByTwoSlots[6] = new CellPosition(2, 2);
        oneByTwoSlots[7] = new CellPosition(3, 2);

        // 1*1规格的占位起点
        oneByOneSlots[0] = new CellPosition(0, 0);
        // All sixteen squares, the four of one quadrant before the next quadrant's, so 1*1 cells
        // fill the page quadrant by quadrant rather than row by row.
        oneByOneSlots[1] = new CellPosition(0, 1);
        oneByOneSlots[2] = new CellPosition(1, 0);
        oneByOneSlots[3] = new CellPosition(1, 1);
        oneByOneSlots[4] = new CellPosition(0, 2);
        oneByOneSlots[5] = new CellPosition(0, 3);
        oneByOneSlots[6] = new CellPosition(1, 2);
        oneByOneSlots[7] = new CellPosition(1, 3);
        oneByOneSlots[8] = new CellPosition(2, 0);
        oneByOneSlots[9] = new CellPosition(2, 1);
        oneByOneSlots[10] = new CellPosition(3, 0);
        oneByOneSlots[11] = new CellPosition(3, 1);
        oneByOneSlots[12] = new CellPosition(2, 2);
        oneByOneSlots[13] = new CellPosition(2, 3);
        oneByOneSlots[14] = new CellPosition(3, 2);
        oneByOneSlots[15] = new CellPosition(3, 3);
    }

    /**
     * @fn placeCells()
     * @brief 布局一组CellTypeProvider，包括大规格2*2占位起点的递进，1*1规格占位起点递进
     * @return void
     */
    private void placeCells(CellTypeProvider[] group) {
        // Last anchor used by each size. findSlot resumes from it, so cells of one size take slots
        // in table order and never return to an earlier skipped slot.
        CellPosition lastOneByOne = null;
        CellPosition lastOneByTwo = null;
        CellPosition lastTwoByTwo = null;
        CellPosition prev = null;
        
        for (int i = 0; i < group.length; i++) {
            CellTypeProvider provider = group[i];
            // Each size has its own cursor, but all sizes share occupancy, so a cell of one size
            // blocks the slots of another.
            switch (provider.getCellType()) {
                case OneXOne:
                    prev = lastOneByOne;
                    break;
                case OneXTwo:
                    prev = lastOneByTwo;
                    break;
                case TwoXTwo:
                    prev = lastTwoByTwo;
                    break;
            }

            CellPosition cp = findSlot(prev, provider.getCellType());
            // A null result leaves positions[i] null and the cursors unchanged; later cells are
            // still tried.
            if (cp != null) {
                positions[i] = cp;
                int y = cp.getY();
                int x = cp.getX();

                // The anchor square stores index i and the other covered squares get
                // unavailabeSlotMark; canPlace treats both as taken because only emptySlotMark is
                // free.
                occupancy[y][x] = i;

                switch (provider.getCellType()) {
                    case OneXOne:
                        lastOneByOne = cp;
                        break;
                    case OneXTwo:
                        occupancy[y][x + 1] = unavailabeSlotMark;
                        lastOneByTwo = cp;
                        break;
                    // Example: a 2*2 cell at index 0 anchored at (0,0) sets occupancy[0][0] to 0
                    // and marks [0][1], [1][0] and [1][1], after which the first four 1*1 slots
                    // all fail canPlace.
                    case TwoXTwo:
                        occupancy[y][x + 1] = unavailabeSlotMark;
                        occupancy[y + 1][x] = unavailabeSlotMark;
                        occupancy[y + 1][x + 1] = unavailabeSlotMark;
                        lastTwoByTwo = cp;
                        break;
                }
            }
        }
    }

    /**
     * @fn canPlace()
     * @brief 判断根据起始点和类型，判断是否能够布局。
     * @return boolean
     */
    private boolean canPlace(CellPosition slot, CellType cellType) {
        // A null or off-page anchor is rejected before occupancy is indexed.
        if (!isInBounds(slot)) {
            return false;
        }

        int y = slot.getY();
        int x = slot.getX();

        // A size is placeable only if every square it would cover still holds emptySlotMark.
        switch (cellType) {
            case OneXOne:
                return emptySlotMark == occupancy[y][x];
            case OneXTwo:
                return emptySlotMark == occupancy[y][x]
                        && emptySlotMark == occupancy[y][x + 1];
            case TwoXTwo:
                return emptySlotMark == occupancy[y][x]
                        && emptySlotMark == occupancy[y][x + 1]
                        && emptySlotMark == occupancy[y + 1][x]
                        && emptySlotMark == occupancy[y + 1][x + 1];
        }
        // Any other cell type is never placeable.
        return false;
    }

    /**
     * True only for a non-null position with getY() in 0..MaxRow-1 and getX() in 0..MaxCol-1.
     */
    private boolean isInBounds(CellPosition cp) {
        if (cp == null) {
            return false;
        }

        int y = cp.getY();
        if (y < 0 || y >= MaxRow) {
            return false;
        }

        int x = cp.getX();
        if (x < 0 || x >= MaxCol) {
            return false;
        }

        return true;
    }

    /**
     * @fn findSlot()
     * @brief 在某一个起点的基础上面，寻找合适的占位区域。
     * @return CellPosition
     */
    private CellPosition findSlot(CellPosition cp, CellType cellType) {
        // Selects the table for the size; any other type leaves slots null, and the search below
        // then returns null.
        CellPosition[] slots = null;
        switch (cellType) {
            case OneXOne:
                slots = oneByOneSlots;
                break;
            case OneXTwo:
                slots = oneByTwoSlots;
                break;
            case TwoXTwo:
                slots = twoByTwoSlots;
                break;
        }

        // 找到当前点，没有起点时从第一个槽位开始
        int index = -1;
        if (slots != null && slots.length != 0) {
            // With no previous anchor the scan starts at the first entry. Otherwise it starts at
            // the previous anchor's own index, found by equals; that slot is occupied, so canPlace
            // rejects it and the scan moves on.
            if (cp == null) {
                index = 0;
            } else {
                for (int i = 0; i < slots.length; i++) {
                    if (cp.equals(slots[i])) {
                        index = i;
                        break;
                    }
                }
            }
        }

        // A previous anchor not found in the table gives null instead of a search from the start.
        if (-1 == index) {
            return null;
        }

        // 获得下一个有效的slot作为被选中的占位槽.
        for (int i = index; i < slots.length; i++) {
            CellPosition slot = slots[i];
            if (canPlace(slot, cellType)) {
                return slot;
            }
        }

        return null;
    }

    /**
     * @fn toString()
     * @brief 方便打印输出到控制台观察。
     * @return String
     */
    @Override
    public String toString() {
        // Shows the cells and positions of the latest layout call; both are null before the first
        // call.
        return "Page [cells=" + Arrays.toString(cells) + ", positions=" + Arrays.toString(positions) + "]";
    }

}
