/*
 * Computes the vertical layout for a grid laid out four items per row: a cell height plus top,
 * bottom and middle gaps, which the KeyboardLimits getters return. The constructor fits rows minus
 * one cell heights into the panel height and shares any leftover space among the gaps, or, when
 * the cells overflow with four or fewer rows, shrinks the cell height and drops the gaps.
 */
package com.baidu;

public class CellGapCalculator implements KeyboardLimits {
    private int mCellHeight = ((int) (InputCoreManager.getFontSize() * 48.03f));
    private int gapTop;
    private int gapBottom;
    private int gapMiddle;

    public CellGapCalculator(int size) {
        // Rows is size divided by four, rounded up; size 9 gives 2 and then 3.
        int rows = size / 4;
        if (size % 4 != 0) {
            rows++;
        }
        // With fewer than two rows the gaps stay 0 and the font-scaled cell height is kept; this
        // also keeps the division by rows minus one below from dividing by zero.
        if (rows < 2) {
            return;
        }
        int shortS = InputCoreManager.panelAreaHeight;
        if (InputCoreManager.miniMapMode > 0) {
            shortS = InputCoreManager.panelAreaHeight - NavigationBar.getBottom();
        }
        if (rows > 4 || this.mCellHeight * (rows - 1) <= shortS) {
            int remainHeight;
            int cellHeight = this.mCellHeight;
            int i = rows - 1;
            if (cellHeight * i < shortS) {
                remainHeight = shortS - (cellHeight * i);
                // The leftover is split 31.81 : 44.24 : 31.81, whose parts sum to 107.86; a
                // leftover of 100 gives gaps of 29, 41 and 29.
                this.gapTop = (int) (remainHeight * 31.81f / 107.86f);
                this.gapBottom = (int) (remainHeight * 44.24f / 107.86f);
                this.gapMiddle = (int) (remainHeight * 31.81f / 107.86f);
                return;
            }
            // Reached when the cells exactly fill the height, or when more than four rows overflow
            // it; the gaps then scale with font size instead.
            this.gapTop = (int) (InputCoreManager.getFontSize() * 31.81f);
            this.gapBottom = (int) (InputCoreManager.getFontSize() * 44.24f);
            this.gapMiddle = (int) (InputCoreManager.getFontSize() * 31.81f);
            return;
        }
        // Cells shrink to fill the height exactly with no gaps; a height of 300 with 4 rows gives
        // a cell height of 100.
        this.mCellHeight = shortS / (rows - 1);
        this.gapTop = 0;
        this.gapBottom = 0;
        this.gapMiddle = 0;
    }

    @Override
    public int getLimitStart() {
        return this.gapTop;
    }

    @Override
    public int getLimitEnd() {
        return this.gapBottom;
    }

    @Override
    public int getLimitSpan() {
        return this.gapMiddle;
    }

    @Override
    public int getLimitCount() {
        return this.mCellHeight;
    }

    @Override
    public int getLimitThreshold() {
        // The threshold is 4 only while a candidate bar height is set.
        return InputCoreManager.candBarHeight == 0 ? 0 : 4;
    }
}
