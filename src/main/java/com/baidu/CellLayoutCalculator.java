/*
 * Works out a cell height and three margins for items laid four per row, measured against the
 * panel height, and hands them out through the KeyboardLimits getters. All values are fixed once
 * the constructor returns.
 */
package com.baidu;

public class CellLayoutCalculator implements KeyboardLimits {
	private int marginTop;
	private int marginBottom;
	private int marginSide;
	private int mCellHeight = (int) (InputCoreManager.getFontSize() * 80f);

	/**
	 * The row count is total divided by four, rounded up: total 9 gives 3 rows. With fewer than 2
	 * rows, the margins stay 0 and the cell height keeps its font-scaled default.
	 */
	public CellLayoutCalculator(int total) {
		int rows = total / 4;
		if (total % 4 != 0) {
			rows++;
		}
		if (rows < 2) {
			return;
		}
		int availableHeight = InputCoreManager.panelHeight;
		if (InputCoreManager.miniMapMode > 0) {
			availableHeight = (InputCoreManager.panelHeight - NavigationBar
					.getBottom());
		}
		// shrink the cells when a few rows would not fit
		if (rows <= 4 && mCellHeight * (rows - 1) > availableHeight) {
			mCellHeight = availableHeight / (rows - 1);
			marginTop = 0;
			marginBottom = 0;
			marginSide = 0;
			return;
		}
		if (mCellHeight * (rows - 1) < availableHeight) {
			// Each margin is a third of the leftover height. For example, height 500 with cells of
			// 100 and 3 rows leaves 300, so each margin is 100.
			int margin = (int) (((availableHeight - mCellHeight * (rows - 1))) * 25f / 75f);
			marginTop = margin;
			marginBottom = margin;
			marginSide = margin;
			return;
		}
		// This case is reached when the cells exactly fill the height, or when they overflow with
		// more than four rows.
		marginTop = (int) (InputCoreManager.getFontSize() * 25f);
		marginBottom = (int) (InputCoreManager.getFontSize() * 25f);
		marginSide = (int) (InputCoreManager.getFontSize() * 25f);
	}

	@Override
	public int getLimitStart() {
		return marginTop;
	}

	@Override
	public int getLimitEnd() {
		return marginBottom;
	}

	@Override
	public int getLimitSpan() {
		return marginSide;
	}

	@Override
	public int getLimitCount() {
		return mCellHeight;
	}

	@Override
	public int getLimitThreshold() {
		if (InputCoreManager.layoutType == 0) {
			return 0;
		}
		return 3;
	}

}
