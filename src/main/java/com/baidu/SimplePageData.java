/*
 * Holds a page's cells and its page index, which is 0 until setIndex runs. clear keeps the array
 * but drops each cell's rect, draw bounds, drawable and symbol info, and sets the cell's index to
 * -1. With no cells, clear does nothing.
 */
package com.baidu;

public class SimplePageData implements PageData {
	private EmojiCell[] cells;
	private int index;

	public SimplePageData(EmojiCell[] cells) {
		this.cells = cells;
	}

	@Override
	public EmojiCell[] getCells() {
		return cells;
	}

	/*
	 * @see com.baidu.PageData#setCells(com.baidu.EmojiCell[])
	 */
	@Override
	public void setCells(EmojiCell[] cells) {
		this.cells = cells;
	}

	/*
	 * @see com.baidu.PageData#clear()
	 */
	@Override
	public final void clear() {
		if (this.cells == null) {
			return;
		}
		for (EmojiCell cell : cells) {
			cell.rect = null;
			cell.drawBounds = null;
			cell.drawable = null;
			cell.symbolInfo = null;
			cell.index = -1;
		}
	}

	/*
	 * @see com.baidu.PageData#setIndex(int)
	 */
	@Override
	public void setIndex(int index) {
		this.index = index;
	}

	/*
	 * @see com.baidu.PageData#getIndex()
	 */
	@Override
	public int getIndex() {
		return index;
	}
}
