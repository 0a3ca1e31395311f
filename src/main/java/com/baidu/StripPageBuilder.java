/*
 * Places emoji cells of three footprint types on a 4x4 grid and reports each cell's top-left
 * position in the caller's order. layout first wraps each cell with its delivered index and sorts
 * them so the largest area comes first. placeAll then drops each cell into the first free slot of
 * its type. Last, rearrange swaps same-sized footprints so that, within each type, slots follow
 * delivered order. The grid, positions and slot tables are instance state shared by these steps
 * and rebuilt on every layout call.
 */
package com.baidu;

import com.baidu.input.ime.keymap.emoji.CellType;

import java.util.Arrays;

public class StripPageBuilder implements LayoutEngine<EmojiCell> {
  private EmojiCell[] cells;
  /**
   * Top-left position per cell. It is indexed by sorted order during placeAll and rearrange, then
   * remapped to delivered order at the end of layout. A null entry means the cell found no free
   * slot.
   */
  private CellPosition[] positions;
  /**
   * Indexed [row][column]. Integer.MIN_VALUE means empty. -Integer.MAX_VALUE marks a grid cell
   * covered by a wider cell whose top-left lies elsewhere. Any other value is an index into the
   * sorted superset array, stored at that cell's top-left corner.
   */
  private int[][] grid = new int[4][4];
  private CellPosition[] squareSlots;
  private CellPosition[] horizontalSlots;
  private CellPosition[] singleSlots;

  /**
   * Candidate top-left corners per type, in row-major scan order: 2x2 cells start on even rows and
   * even columns, 1x2 cells on any row at column 0 or 2, and 1x1 cells anywhere, so every
   * footprint stays inside the grid.
   */
  private void initSlots() {
    squareSlots = new CellPosition[4];
    horizontalSlots = new CellPosition[8];
    singleSlots = new CellPosition[16];

    squareSlots[0] = new CellPosition(0, 0);
    squareSlots[1] = new CellPosition(0, 2);
    squareSlots[2] = new CellPosition(2, 0);
    squareSlots[3] = new CellPosition(2, 2);

    horizontalSlots[0] = new CellPosition(0, 0);
    horizontalSlots[1] = new CellPosition(0, 2);
    horizontalSlots[2] = new CellPosition(1, 0);
    horizontalSlots[3] = new CellPosition(1, 2);
    horizontalSlots[4] = new CellPosition(2, 0);
    horizontalSlots[5] = new CellPosition(2, 2);
    horizontalSlots[6] = new CellPosition(3, 0);
    horizontalSlots[7] = new CellPosition(3, 2);

    singleSlots[0] = new CellPosition(0, 0);
    singleSlots[1] = new CellPosition(0, 1);
    singleSlots[2] = new CellPosition(0, 2);
    singleSlots[3] = new CellPosition(0, 3);
    singleSlots[4] = new CellPosition(1, 0);
    singleSlots[5] = new CellPosition(1, 1);
    singleSlots[6] = new CellPosition(1, 2);
    singleSlots[7] = new CellPosition(1, 3);
    singleSlots[8] = new CellPosition(2, 0);
    singleSlots[9] = new CellPosition(2, 1);
    singleSlots[10] = new CellPosition(2, 2);
    singleSlots[11] = new CellPosition(2, 3);
    singleSlots[12] = new CellPosition(3, 0);
    singleSlots[13] = new CellPosition(3, 1);
    singleSlots[14] = new CellPosition(3, 2);
    singleSlots[15] = new CellPosition(3, 3);
  }

  /**
   * Reads with y as row and x as column, matching slotsFor, which builds positions as (row,
   * column).
   */
  private int cellAt(CellPosition pos) {
    int y = pos.getY();
    int x = pos.getX();
    return grid[y][x];
  }

  private void setCell(CellPosition pos, int value) {
    int y = pos.getY();
    int x = pos.getX();
    grid[y][x] = value;
  }

  /**
   * 返回以position为起点、宽高为cellType的cell所占据的全部格子.
   */
  private CellPosition[] slotsFor(CellPosition position, CellType cellType) {
    // The first element is always position itself, and the order (top-left, right, below,
    // below-right) is the same for any two positions of one type, which lets rearrange swap two
    // footprints element by element.
    CellPosition[] slots;
    switch (cellType) {
      case TwoXTwo:
        slots = new CellPosition[]{
            position,
            new CellPosition(position.getY(), position.getX() + 1),
            new CellPosition(position.getY() + 1, position.getX()),
            new CellPosition(position.getY() + 1, position.getX() + 1)
        };
        break;
      case OneXTwo:
        slots = new CellPosition[]{position, new CellPosition(position.getY(), position.getX() + 1)};
        break;
      default:
        slots = new CellPosition[]{position};
    }
    return slots;
  }


  /**
   * 努力将表情按下发的序号在窗口中绘制
   * 将cell按照cellType从大到小遍历, 此后在cell绘制的位置序列中查找
   * 1. 向前查找一个位置, 该位置有和cell等宽高的cell, 该cell的序号比cell大, 交换位置
   * 2. 再向后查找, 在和cell等宽高且序号比cell小的cell中找序号最小的, 交换位置
   * 3. 查找时将和cell等宽高的位置上所有cell的面积一起比较, 保证能放下exceptCell.
   */
  private void rearrange(IndexedCell[] superset) {
    // Parallel arrays: pass pri scans the slot table of the matching type, largest type first.
    CellPosition[][] slotsPrefer = new CellPosition[][]{squareSlots, horizontalSlots, singleSlots};
    CellType[] cellTypePrefer = new CellType[]{
        CellType.TwoXTwo, CellType.OneXTwo, CellType.OneXOne};

    for (int pri = 0; pri < slotsPrefer.length; pri++) {
      CellPosition[] slots = slotsPrefer[pri];
      CellType cellType = cellTypePrefer[pri];

      // 按优先级从大到小遍历, 每一个优先级分别按相同的方法, 将Cell放置到正确的位置
      for (int i = 0; i < slots.length; i++) {
        CellPosition pos = slots[i];
        int originCellHere = cellAt(pos);

        // 同优先级后续的位置没有cell放置, 提前退出
        if (Integer.MIN_VALUE == originCellHere) {
          break;
        }
        // Covered grid cells are the right or lower parts of a wider cell and have no entry of
        // their own.
        if (-Integer.MAX_VALUE == originCellHere) {
          continue;
        }

        // Grid values are sorted indices, so this lookup yields the IndexedCell whose index field
        // is its delivered order.
        IndexedCell exceptCell = superset[originCellHere];
        //只考虑优先级相同的
        if (cellType != exceptCell.getCellType()) {
          continue;
        }

        // 向前查找, 是否含有可以交换位置的等宽高cell.
        CellPosition exceptPos = pos;
        boolean found = false;
        // Takes the earliest earlier slot whose cell was delivered later and whose footprint,
        // counting only top-left entries, holds exactly cellType's area. For example, when
        // scanning 1x2 slots, two 1x1 cells at (1,0) and (1,1) qualify together for slot (1,0) if
        // their areas sum to the 1x2 area.
        for (int m = 0; m < i; m++) {
          CellPosition tryPos = slots[m];
          int originCellThere = cellAt(tryPos);
          if (Integer.MIN_VALUE == originCellThere) {
            continue;
          }
          if (-Integer.MAX_VALUE == originCellThere) {
            continue;
          }
          if (superset[originCellThere].index > exceptCell.index) {
            CellPosition[] tryPoses = slotsFor(tryPos, cellType);
            int s = 0;
            for (CellPosition p : tryPoses) {
              int originPosHereInCells = cellAt(p);
              if (Integer.MIN_VALUE == originPosHereInCells
                  || -Integer.MAX_VALUE == originPosHereInCells) {
                continue;
              }
              s += superset[originPosHereInCells].getCellType().getArea();
            }
            if (s == cellType.getArea()) {
              exceptPos = tryPos;
              found = true;
              break;
            }
          }
        }

        if (found) {
          CellPosition[] posBefore = slotsFor(exceptPos, cellType);
          CellPosition[] posAfter = slotsFor(pos, cellType);
          // Swaps contents grid cell by grid cell. Cells moving from exceptPos to pos get their
          // new positions here. exceptCell is the only real cell in pos's footprint, since its
          // type matches cellType, so it alone is repositioned after the loop.
          for (int m = 0; m < posBefore.length; m++) {
            int cellHere = cellAt(posBefore[m]);
            if (Integer.MIN_VALUE != cellHere && -Integer.MAX_VALUE != cellHere) {
              positions[cellHere] = posAfter[m];
            }
            int tempCell = cellAt(posAfter[m]);
            setCell(posAfter[m], cellAt(posBefore[m]));
            setCell(posBefore[m], tempCell);
          }
          positions[originCellHere] = exceptPos;
        }

        // 向后查找, 是否含有可以交换位置的等宽高cell.
        CellPosition swapPos = null;
        IndexedCell swapCell = null;
        for (int j = i + 1; j < slots.length; j++) {
          CellPosition tryPos = slots[j];
          int tryCellHere = cellAt(tryPos);
          if (Integer.MIN_VALUE == tryCellHere) {
            break;
          }
          if (-Integer.MAX_VALUE == tryCellHere) {
            continue;
          }
          IndexedCell tryCell = superset[tryCellHere];
          if (tryCell.index < exceptCell.index && (swapCell == null || tryCell.index < swapCell.index)) {
            CellPosition[] tryPoses = slotsFor(tryPos, cellType);
            int s = 0;
            for (CellPosition p : tryPoses) {
              int originPosHereInCells = cellAt(p);
              if (Integer.MIN_VALUE == originPosHereInCells
                  || -Integer.MAX_VALUE == originPosHereInCells) {
                continue;
              }
              s += superset[originPosHereInCells].getCellType().getArea();
            }
            if (s == cellType.getArea()) {
              swapCell = tryCell;
              swapPos = tryPos;
            }
          }
        }

        if (swapPos != null) {
          CellPosition[] posBefore = slotsFor(swapPos, cellType);
          CellPosition[] posAfter = slotsFor(exceptPos, cellType);
          for (int m = 0; m < posBefore.length; m++) {
            int cellHere = cellAt(posBefore[m]);
            if (Integer.MIN_VALUE != cellHere && -Integer.MAX_VALUE != cellHere) {
              positions[cellHere] = posAfter[m];
            }
            int tempCell = cellAt(posAfter[m]);
            setCell(posAfter[m], cellAt(posBefore[m]));
            setCell(posBefore[m], tempCell);
          }
          positions[originCellHere] = swapPos;
        }

      }
    }


  }

  /**
   * 菜单栏展示的内容, 未重排顺序前是下发顺序.
   * 将cells图标, 根据自身维度, 依次放置到对应类型的第一个空闲位置.
   */
  private void placeAll(CellTypeProvider[] cells) {
    // Each type remembers its last used slot, so the next cell of that type scans forward from
    // there. cells is the sorted superset, so grid entries and positions use sorted indices.
    CellPosition lastSquared = null;
    CellPosition lastHorizontal = null;
    CellPosition lastSingle = null;
    CellPosition from = null;

    for (int i = 0; i < cells.length; i++) {
      CellTypeProvider indexedCell = cells[i];
      switch (indexedCell.getCellType()) {
        case OneXOne:
          from = lastSingle;
          break;
        case OneXTwo:
          from = lastHorizontal;
          break;
        case TwoXTwo:
          from = lastSquared;
          break;
        default:
          break;
      }

      // A null target means no free slot remains for this type; the cell keeps a null position and
      // occupies nothing.
      CellPosition target = findSlot(from, indexedCell.getCellType());
      if (target != null) {
        positions[i] = target;

        int y = target.getY();
        int x = target.getX();
        grid[y][x] = i;
        switch (indexedCell.getCellType()) {
          case OneXOne:
            lastSingle = target;
            break;
          case OneXTwo:
            // Marks the extra grid cells as covered so isFree and rearrange skip them; the slot
            // tables guarantee x + 1 and y + 1 stay in range.
            grid[y][x + 1] = -Integer.MAX_VALUE;
            lastHorizontal = target;
            break;
          case TwoXTwo:
            grid[y][x + 1] = -Integer.MAX_VALUE;
            grid[y + 1][x] = -Integer.MAX_VALUE;
            grid[y + 1][x + 1] = -Integer.MAX_VALUE;
            lastSquared = target;
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Only Integer.MIN_VALUE counts as free, so occupied corners and covered markers both block a
   * slot.
   */
  private boolean isFree(CellPosition position, CellType cellType) {
    if (!isInBounds(position)) {
      return false;
    }

    int y = position.getY();
    int x = position.getX();
    switch (cellType) {
      case OneXOne:
        return Integer.MIN_VALUE == grid[y][x];
      case OneXTwo:
        return Integer.MIN_VALUE == grid[y][x] && Integer.MIN_VALUE == grid[y][x + 1];
      case TwoXTwo:
        return Integer.MIN_VALUE == grid[y][x]
            && Integer.MIN_VALUE == grid[y][x + 1]
            && Integer.MIN_VALUE == grid[y + 1][x]
            && Integer.MIN_VALUE == grid[y + 1][x + 1];
      default:
        return false;
    }

  }

  private boolean isInBounds(CellPosition position) {
    if (position == null) {
      return false;
    }
    int y = position.getY();
    if (y < 0 || y >= 4) {
      return false;
    }
    int x = position.getX();
    return x >= 0 && x < 4;
  }

  /**
   * Scanning starts at from's own slot, which is taken and so skipped, or at slot 0 when from is
   * null. Example: after a 2x2 cell at (0,0), the first 1x1 scan rejects (0,0) and (0,1) and lands
   * on (0,2). An unknown type yields null.
   */
  private CellPosition findSlot(CellPosition from, CellType cellType) {
    int start = 0;
    CellPosition[] slots = null;
    switch (cellType) {
      case TwoXTwo:
        slots = squareSlots;
        break;
      case OneXTwo:
        slots = horizontalSlots;
        break;
      case OneXOne:
        slots = singleSlots;
        break;
      default:
        break;
    }
    if (slots != null && slots.length != 0) {
      if (from != null) {
        start = -1;
        for (int i = 0; i < slots.length; i++) {
          if (from.equals(slots[i])) {
            start = i;
            break;
          }
        }
      }
    } else {
      start = -1;
    }

    CellPosition position = null;
    if (-1 != start) {
      for (int i = start; i < slots.length; i++) {
        CellPosition p = slots[i];
        if (isFree(p, cellType)) {
          position = p;
          break;
        }
      }
    }

    return position;
  }

  @Override
  public String toString() {
    return "Page [cells=" + Arrays.toString(cells) + ", positions=" + Arrays.toString(positions)
        + "]";
  }

  @Override
  public ExtendedPageData layout(EmojiCell[] cells) {
    this.cells = cells;
    // For null or empty input, positions becomes null and null is returned; the grid and slot
    // tables are left untouched.
    positions =
        this.cells == null || this.cells.length == 0 ? null : new CellPosition[cells.length];
    if (cells == null || cells.length == 0) {
      return null;
    }

    // The grid persists across calls, so it is reset to empty before placing.
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        grid[i][j] = Integer.MIN_VALUE;
      }
    }

    initSlots();
    IndexedCell[] superset = new IndexedCell[cells.length];
    for (int i = 0; i < cells.length; i++) {
      superset[i] = new IndexedCell(i, cells[i]);
    }

    // Sorting puts larger areas first, with ties kept in delivered order, so large cells claim
    // their slots before small ones.
    Arrays.sort(superset);
    placeAll(superset);
    rearrange(superset);

    // 将移动后的cells, 恢复按照下发编号的顺序设置position.
    CellPosition[] tempPositon = new CellPosition[positions.length];
    for (int i = 0; i < tempPositon.length; i++) {
      tempPositon[i] = positions[i];
    }

    // Entry i of positions belongs to superset[i]; reading from the copy avoids overwriting
    // entries not yet moved. Example: if superset[0] was delivered third, its position becomes
    // positions[2].
    for (int i = 0; i < superset.length; i++) {
      IndexedCell indexedCell = superset[i];
      positions[indexedCell.index] = tempPositon[i];
    }

    return new PositionedPageData(cells, positions, null);
  }

  /**
   * Pairs a cell with its delivered index. compareTo casts its argument, so it must be another
   * IndexedCell.
   */
  class IndexedCell implements CellTypeProvider, Comparable {
    final int index;
    final EmojiCell cell;

    @Override
    public int compareTo(Object o) {
      IndexedCell indexedCell = (IndexedCell) o;
      return compareWith(indexedCell);
    }

    public IndexedCell(int index, EmojiCell cell) {
      this.index = index;
      this.cell = cell;
    }

    @Override
    public CellType getCellType() {
      return cell.getCellType();
    }

    public int compareWith(IndexedCell indexedCell) {
      // Larger area sorts first; equal areas fall back to the lower delivered index.
      int ret = indexedCell.getCellType().getArea() - getCellType().getArea();
      if (ret != 0) {
        return ret;
      }

      return index - indexedCell.index;
    }
  }
}
