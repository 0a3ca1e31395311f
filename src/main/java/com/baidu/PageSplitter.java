/*
 * Splits a sequence of emoji cells into pages, each filling an area of 16 units. split feeds a
 * shared working list to takeGroup, which removes each page's cells from the front or by a
 * backtracking search. The Group built from those cells chooses a layout engine, and any extra
 * cells the page returns go back to the front of the list for the next page. The result is a list
 * of pages in order, or null for null or empty input.
 */
package com.baidu;

import com.baidu.input.ime.keymap.emoji.PositionType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class PageSplitter<T extends EmojiCell> {

    /**
     * Needed at runtime because a generic T[] cannot be created directly; newArray uses it by
     * reflection.
     */
    private final Class<T> cellClass;

    public PageSplitter(Class<T> cls) {
        this.cellClass = cls;
    }

    /**
     * The limit is passed to takeGroup for every page; cells the layout hands back are reinserted
     * in their original order ahead of everything not yet placed.
     */
    @SuppressWarnings("unchecked")
    public List<ExtendedPageData> split(T[] items, int limit) {
        if (items == null || items.length == 0) {
            return null;
        }

        // A linked list, because takeGroup removes cells by index and the loop reinserts cells at
        // the head.
        List<T> list = new LinkedList<T>();
        for (int i = 0; i < items.length; i++) {
            list.add(items[i]);
        }

        List<ExtendedPageData> pages = new ArrayList<ExtendedPageData>();
        while (!list.isEmpty()) {
            Group group = takeGroup(list, 16, limit);
            // takeGroup returns null only for an empty list, so this ends the loop; a null page
            // simply drops its cells, which were already removed.
            if (null == group) {
                continue;
            }
            ExtendedPageData pd = group.build();
            if (pd == null) {
                continue;
            }
            pages.add(pd);
            EmojiCell[] remains = pd.getExtraCells();
            if (remains == null || remains.length == 0) {
                continue;
            }
            for (int i = remains.length - 1; i >= 0; i--) {
                list.add(0, (T) remains[i]);
            }
        }

        return pages;
    }

    /**
     * Returns cells already removed from src: an exact 16-unit set when one can be found,
     * otherwise the longest prefix that fits.
     */
    private Group takeGroup(List<T> src, int area, int limit) {
        if (area <= 0 || src == null || src.size() == 0) {
            return null;
        }

        boolean bFullRow = false;

        int acc = 0;
        boolean bBig = false;
        // If all remaining cells fit within the area, no search is needed and every cell is taken
        // as one partial page.
        for (int i = 0; i < src.size(); i++) {
            EmojiCell cell = src.get(i);
            acc += cell.getCellType().getArea();
            if (acc > area) {
                bBig = true;
                break;
            }
        }

        Stack<Integer> stack = new Stack<Integer>();

        if (bBig) {
            int total = area;
            int i = 0;

            // The first limit cells, capped at the list size, are always kept in the set and are
            // never popped by the backtracking below.
            if (limit > 0) {
                limit = Math.min(limit, src.size());
                for (i = 0; i < limit; i++) {
                    EmojiCell cell = src.get(i);
                    stack.push(i);
                    total -= cell.getCellType().getArea();
                }
            }

            if (i < src.size()) {
                boolean bQuit = false;
                // Depth-first search for a subset whose areas sum exactly to the area. Example:
                // areas 8,6,4,4 give 8+6=14, then 4 and 4 each overshoot and are popped, then 6 is
                // popped and 8+4+4 reaches 16 with indices 0,2,3.
                for (; i < src.size();) {
                    EmojiCell cell = src.get(i);
                    stack.push(i);
                    total -= cell.getCellType().getArea();
                    if (0 == total) {
                        bFullRow = true;
                        bQuit = true;
                        break;
                    } else if (total < 0) {
                        i = stack.pop();
                        total += src.get(i).getCellType().getArea();
                    }

                    // Past the list end, the last free index is popped and the search resumes
                    // after it. If only forced cells remain, the search gives up without a full
                    // row.
                    for (i++; i >= src.size(); i++) {
                        if (!stack.isEmpty() && stack.size() > limit) {
                            i = stack.pop();
                            total += src.get(i).getCellType().getArea();
                        } else {
                            bQuit = true;
                            break;
                        }
                    }

                    if (bQuit) {
                        break;
                    }
                }
            } else if (0 == total) {
                bFullRow = true;
            }

        }

        T[] cells = null;
        boolean bAllCommon = true;
        if (bFullRow) {
            int i;
            cells = newArray((stack.size()));
            i = cells.length - 1;
            // Indices pop in descending order, so removing each one leaves the smaller indices
            // still valid, and filling from the end keeps list order.
            while (!stack.isEmpty()) {
                int idx = stack.pop();
                T cell = src.get(idx);
                cells[i--] = cell;
                src.remove(idx);
                if (bAllCommon && PositionType.Common != cell.getPositionType()) {
                    bAllCommon = false;
                }
            }
            return new Group(cells, bFullRow, bAllCommon, !src.isEmpty());
        }

        // Fallback prefix: with areas 4,4,4,8 the running sums are 4,8,12,20, so len is 3.
        int len = src.size();
        int prefixArea = 0;
        for (int i = 0; i < src.size(); i++) {
            prefixArea += src.get(i).getCellType().getArea();
            if (prefixArea > area) {
                len = i;
                break;
            }
        }

        cells = newArray(len);
        // Removal runs back to front so each index i still refers to the right cell.
        for (int i = cells.length - 1; i >= 0; i--) {
            cells[i] = src.get(i);
            src.remove(i);
            if (bAllCommon && PositionType.Common != cells[i].getPositionType()) {
                bAllCommon = false;
            }
        }
        return new Group(cells, bFullRow, bAllCommon, !src.isEmpty());
    }

    @SuppressWarnings("unchecked")
    private T[] newArray(int len) {
        return (T[]) Array.newInstance(cellClass, len);
    }

    /**
     * Holds one page's cells and whether they are a full row, all Common, and followed by more
     * cells.
     */
    class Group {

        public Group(T[] cells2, boolean bFullRow2, boolean bAllCommon2, boolean bExtra) {
            cells = cells2;
            fullRow = bFullRow2;
            allCommon = bAllCommon2;
            hasMore = bExtra;
            // All-Common full rows go to the grid builder and all-Common partial pages to the
            // strip builder. Any other mix is sorted in place by EmojiCell.comparator before the
            // general builder runs.
            if (allCommon) {
                if (fullRow) {
                    builder = new GridPageBuilder();
                } else {
                    builder = new StripPageBuilder();
                }
            } else {
                Arrays.sort(cells, EmojiCell.comparator);
                builder = new PageLayoutBuilder(bExtra);
            }
        }

        T[] cells;

        boolean fullRow;

        boolean allCommon;

        boolean hasMore;

        LayoutEngine<EmojiCell> builder;

        ExtendedPageData page;

        /**
         * Delegates to the builder chosen in the constructor and returns its page, including any
         * extra cells.
         */
        ExtendedPageData build() {
            if (builder != null) {
                return builder.layout(cells);
            }
            return page;
        }

    }
}
