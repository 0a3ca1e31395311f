/*
 * Places emoji cells of sizes 1x1, 1x2 and 2x2 onto a 4x4 grid and returns the placed cells, their
 * anchor positions and the cells that did not fit. layout resets the occupancy grid and the result
 * lists and rebuilds the anchor lists. placeCells then asks findPosition for the first usable
 * anchor for each cell's size, and canPlace checks each anchor against occupancy. After placement,
 * 1x1 cells marked First are promoted to TwoXOne where canUpgradeToTwoXOne allows. The grid and
 * lists are instance state reused by every call, so one builder must not run two layouts at once.
 */
package com.baidu;

import com.baidu.input.ime.keymap.emoji.CellType;
import com.baidu.input.ime.keymap.emoji.PositionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用作动态布局页面的Layout引擎.
 */
public class PageLayoutBuilder implements LayoutEngine<EmojiCell> {
    // 严格布局时, PositionType.Last的表情不参与布局
	private boolean strictLayout;
	/**
	 * Candidate anchors for each size, in a fixed scan order and rebuilt on every layout: 9 for
	 * 2x2, 12 for 1x2 and 16 for 1x1.
	 */
	private CellPosition[] twoByTwoPositions;
	private CellPosition[] oneByTwoPositions;
	private CellPosition[] oneByOnePositions;

	/**
	 * Each grid cell holds one of three things: Integer.MIN_VALUE when it is free, the input index
	 * of the cell anchored there, or -Integer.MAX_VALUE (one above MIN_VALUE) when a larger cell's
	 * footprint covers it.
	 */
	private int[][] occupancy = new int[4][4];
	/**
	 * These three lists are appended to during placement and cleared at the start of each layout() call.
	 */
	private List<EmojiCell> placedCells;
	private List<CellPosition> placedPositions;
	private List<EmojiCell> overflowCells;

	/**
	 * Construct a new Page with a strict flag.
	 * 
	 * @param strict use an algorithm for a more strict layout
	 */
	public PageLayoutBuilder(boolean strict) {
		placedCells = new ArrayList<EmojiCell>();
		placedPositions = new ArrayList<CellPosition>();
		overflowCells = new ArrayList<EmojiCell>();
		this.strictLayout = strict;
	}

    /*
     * (non-Javadoc)
     * @see com.baidu.LayoutEngine#layout(T[])
     */
	@Override
    public ExtendedPageData layout(EmojiCell[] inputCells) {
	    // Null or empty input yields null rather than an empty page.
	    if (null == inputCells || 0 == inputCells.length) {
	        return null;
	    }
	    // Every cell is marked free first, because the grid is reused across calls.
	    for (int i = 0; i < 4; ++i) {
	        for (int j = 0; j < 4; ++j) {
	            occupancy[i][j] = Integer.MIN_VALUE;
	        }
	    }
	    placedCells.clear();
	    placedPositions.clear();
	    overflowCells.clear();
	    initPositions();
	    placeCells(inputCells);

	    EmojiCell[] layoutCells = null;
	    // Each result array stays null when its list is empty, so PositionedPageData can receive
	    // null for any of the three.
	    if (null != placedCells && 0 != placedCells.size()) {
	        layoutCells = new EmojiCell[placedCells.size()];
	        placedCells.toArray(layoutCells);
	    }
	    CellPosition[] positions = null;
	    if (null != placedPositions && 0 != placedPositions.size()) {
	        positions = new CellPosition[placedPositions.size()];
	        placedPositions.toArray(positions);
	    }

	    EmojiCell[] extraCells = null;
	    if (null != overflowCells && 0 != overflowCells.size()) {
	        extraCells = new EmojiCell[overflowCells.size()];
            overflowCells.toArray(extraCells);
        }
        // positions[i] is the anchor of layoutCells[i], because placeCells appends to both lists
        // together. Promotion does not write to occupancy.
        if (null != layoutCells && 0 != layoutCells.length) {
            for (int i = 0; i < layoutCells.length; ++i) {
                if (null != layoutCells[i]
                        && CellType.OneXOne == layoutCells[i].getCellType()) {
                    // Only 1x1 cells whose PositionType is First are candidates for promotion; all
                    // others keep their type.
                    if (PositionType.First != layoutCells[i].getPositionType()
                            || !canUpgradeToTwoXOne(positions[i])) {
                        continue;
                    }
                    layoutCells[i].cellType = CellType.TwoXOne;
                }
            }
        }
        return new PositionedPageData(layoutCells, positions, extraCells);
	}

	private void initPositions() {
        // The array sizes match the number of anchors that keep each footprint on the 4x4 grid:
        // 3x3 for 2x2, 4x3 for 1x2 and 4x4 for 1x1.
        this.twoByTwoPositions = new CellPosition[9];
        this.oneByTwoPositions = new CellPosition[12];
        this.oneByOnePositions = new CellPosition[16];

        this.twoByTwoPositions[0] = new CellPosition(0, 0);
        this.twoByTwoPositions[1] = new CellPosition(0, 1);
        this.twoByTwoPositions[2] = new CellPosition(0, 2);
        this.twoByTwoPositions[3] = new CellPosition(1, 0);
        this.twoByTwoPositions[4] = new CellPosition(1, 1);
        this.twoByTwoPositions[5] = new CellPosition(1, 2);
        this.twoByTwoPositions[6] = new CellPosition(2, 0);
        this.twoByTwoPositions[7] = new CellPosition(2, 1);
        this.twoByTwoPositions[8] = new CellPosition(2, 2);
        
        this.oneByTwoPositions[0] = new CellPosition(0, 0);
        this.oneByTwoPositions[1] = new CellPosition(0, 1);
        this.oneByTwoPositions[2] = new CellPosition(0, 2);
        this.oneByTwoPositions[3] = new CellPosition(1, 0);
        this.oneByTwoPositions[4] = new CellPosition(1, 1);
        this.oneByTwoPositions[5] = new CellPosition(1, 2);
        this.oneByTwoPositions[6] = new CellPosition(2, 0);
        this.oneByTwoPositions[7] = new CellPosition(2, 1);
        this.oneByTwoPositions[8] = new CellPosition(2, 2);
        this.oneByTwoPositions[9] = new CellPosition(3, 0);
        this.oneByTwoPositions[10] = new CellPosition(3, 1);
        this.oneByTwoPositions[11] = new CellPosition(3, 2);
        
        this.oneByOnePositions[0] = new CellPosition(0, 0);
        this.oneByOnePositions[1] = new CellPosition(0, 1);
        this.oneByOnePositions[2] = new CellPosition(0, 2);
        this.oneByOnePositions[3] = new CellPosition(0, 3);
        this.oneByOnePositions[4] = new CellPosition(1, 0);
        this.oneByOnePositions[5] = new CellPosition(1, 1);
        this.oneByOnePositions[6] = new CellPosition(1, 2);
        this.oneByOnePositions[7] = new CellPosition(1, 3);
        this.oneByOnePositions[8] = new CellPosition(2, 0);
        this.oneByOnePositions[9] = new CellPosition(2, 1);
        this.oneByOnePositions[10] = new CellPosition(2, 2);
        this.oneByOnePositions[11] = new CellPosition(2, 3);
        this.oneByOnePositions[12] = new CellPosition(3, 0);
        this.oneByOnePositions[13] = new CellPosition(3, 1);
        this.oneByOnePositions[14] = new CellPosition(3, 2);
        this.oneByOnePositions[15] = new CellPosition(3, 3);
    }

    /**
     * Places cells in input order. Each size remembers its last anchor and its next search
     * restarts there, so a cell never lands before an earlier cell of the same size, although
     * cells of other sizes can fill the gaps. Cells with no usable anchor go to overflowCells.
     */
    private void placeCells(EmojiCell[] inputCells) {
        CellPosition posPreviousOneXOne = null;
        CellPosition posPreviousOneXTwo = null;
        CellPosition posPreviousTwoXTwo = null;

        // 对于同一类型cellType, 后面表情的位置不能在前一个同类型表情的位置之前
        for (int i = 0; i < inputCells.length; ++i) {
            EmojiCell cell = inputCells[i];
            CellPosition prevPositionPrior = null;
            
            switch (cell.getCellType()) {
                case OneXOne:
                    prevPositionPrior = posPreviousOneXOne;
                    break;
                case OneXTwo:
                    prevPositionPrior = posPreviousOneXTwo;
                    break;
                case TwoXTwo:
                    prevPositionPrior = posPreviousTwoXTwo;
                    break;
                // Any other type keeps a null start, and findPosition has no anchor list for it,
                // so such cells always overflow.
                default:
                    break;
            }
            CellPosition position = findPosition(prevPositionPrior, cell.getCellType(), cell.getPositionType());
            if (null != position) {
                placedCells.add(inputCells[i]);
                placedPositions.add(position);
                final int row = position.getY();
                final int column = position.getX();
                // The anchor records i, the cell's index in the input, not its index among placed
                // cells.
                occupancy[row][column] = i;
                switch (cell.getCellType()) {
                    case OneXOne:
                        posPreviousOneXOne = position;
                        break;
                    case OneXTwo:
                        // Covered cells get -Integer.MAX_VALUE, which differs from the free
                        // marker, so canPlace treats them as taken.
                        occupancy[row][column + 1] = -Integer.MAX_VALUE;
                        posPreviousOneXTwo = position;
                        break;
                    case TwoXTwo:
                        occupancy[row][column + 1] = -Integer.MAX_VALUE;
                        occupancy[row + 1][column] = -Integer.MAX_VALUE;
                        occupancy[row + 1][column + 1] = -Integer.MAX_VALUE;
                        posPreviousTwoXTwo = position;
                        break;
                    default:
                        break;
                }
            }
            else {
                overflowCells.add(inputCells[i]);
            }
        }
    }

    /**
     * Returns true only when the whole footprint anchored at pos is free and the anchor lies on
     * the grid.
     */
    private boolean canPlace(CellPosition pos, CellType type, PositionType positionType) {
        if (pos == null) {
            return false;
        }
        final int ROW = pos.getY();
        final int COLUMN = pos.getX();
        if (ROW < 0 || ROW >= 4) {
            return false;
        }
        if (COLUMN < 0 || COLUMN >= 4) {
            return false;
        }

        switch (type) {
            case OneXOne:
                if (Integer.MIN_VALUE == occupancy[ROW][COLUMN]) {
                    // A 1x1 cell marked Last is placed only in a non-strict layout, only before
                    // anything has overflowed, and only if every cell from its row and column to
                    // the bottom-right corner is free, so nothing follows it. Example: at row 2,
                    // column 2 the cells (2,2), (2,3), (3,2) and (3,3) are checked.
                    if (PositionType.Last == positionType) {
                        if (strictLayout) {
                            return false;
                        }
                        if (!overflowCells.isEmpty()) {
                            return false;
                        }
                        for (int i = ROW; i < 4; ++i) {
                            for (int j = COLUMN; j < 4; ++j) {
                                if (Integer.MIN_VALUE != occupancy[i][j]) {
                                    return false;
                                }
                            }
                        }
                    }
                    return true;
                }
                break;
            case OneXTwo:
                if (Integer.MIN_VALUE == occupancy[ROW][COLUMN]
                        && Integer.MIN_VALUE == occupancy[ROW][COLUMN + 1]) {
                    return true;
                }
                break;
            case TwoXTwo:
                if (Integer.MIN_VALUE == occupancy[ROW][COLUMN]
                        && Integer.MIN_VALUE == occupancy[ROW][COLUMN + 1]
                        && Integer.MIN_VALUE == occupancy[ROW + 1][COLUMN]
                        && Integer.MIN_VALUE == occupancy[ROW + 1][COLUMN + 1]) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

	/**
	 * @param preferredPosition
	 *            the current position
	 * @return true if upgrade to a TwoXOne cell can take place at this position
	 */
	private boolean canUpgradeToTwoXOne(CellPosition preferredPosition) {
		if (!isInGrid(preferredPosition)) {
			return false;
		}

		final int ROW = preferredPosition.getY();
		final int COLUMN = preferredPosition.getX();
		// check the cell below
		CellPosition neighbor = new CellPosition(ROW + 1, COLUMN);
		if (isInGrid(neighbor) && Integer.MIN_VALUE == occupancyAt(neighbor)) {
			neighbor = new CellPosition(ROW + 2, COLUMN);
			CellPosition tg = new CellPosition(ROW + 1, COLUMN + 1);
			// Because && binds tighter than ||, each neighbour is tested for being on the grid
			// before occupancyAt reads it.
			if (isInGrid(neighbor) && Integer.MIN_VALUE != occupancyAt(neighbor)
					|| isInGrid(tg) && Integer.MIN_VALUE != occupancyAt(tg)) {
				return true;
			}
		}
		return false;
	}

    /**
     * Make sure the target position is in the page grid.
     *
     * @param target the target position
     * @return true if target position is in page grid
     */
	private boolean isInGrid(CellPosition target) {
		if (target == null) {
			return false;
		}
		final int ROW = target.getY();
		if (ROW < 0 || ROW >= 4) {
			return false;
		}
		final int COLUMN = target.getX();
		if (COLUMN < 0 || COLUMN >= 4) {
			return false;
		}
		return true;
	}

	/**
	 * @param target
	 *            the target position
	 * @return the occupancy Value
	 */
	private int occupancyAt(CellPosition target) {
		// No bounds check is made here; callers pass only positions that isInGrid has accepted.
		final int ROW = target.getY();
		final int COLUMN = target.getX();
		return occupancy[ROW][COLUMN];
	}

    /**
     * 找到可以容放下type类型的位置, 并且这个位置不能在指定位置之前.
     *
     * @param pos 参考位置
     * @param type 当前emojicell的kind
     */
	private CellPosition findPosition(CellPosition pos, CellType type, PositionType positionType) {
        CellPosition canPlacePosition = null;
        CellPosition[] positions = null;
        switch(type) {
            case OneXOne:
                positions = this.oneByOnePositions;
                break;
            case OneXTwo:
                positions = this.oneByTwoPositions;
                break;
            case TwoXTwo:
                positions = this.twoByTwoPositions;
                break;
            default:
                break;
        }
        // The search starts at pos itself, which is already occupied, so canPlace skips it. If pos
        // is not in the list, index stays -1 and the result is null.
        int index = -1;
        if (null != positions && 0 != positions.length) {
            if (null == pos) {
                index = 0;
            }
            else {
                for (int i = 0; i < positions.length; ++i) {
                    if (pos.equals(positions[i])) {
                        index = i;
                        break;
                    }
                }
            }
        }
        if (-1 != index) {
            for (int i = index; i < positions.length; ++i) {
                if (canPlace(positions[i], type, positionType)) {
                    canPlacePosition = positions[i];
                    break;
                }
            }
        }
        return canPlacePosition;
	}

	@Override
	public String toString() {
		// Lists only the placed cells and their positions; overflow cells are left out.
		return "Page [cells=" + Arrays.toString(this.placedCells.toArray()) + ", positions=" + Arrays.toString(this.placedPositions.toArray()) + "]";
	}
}
