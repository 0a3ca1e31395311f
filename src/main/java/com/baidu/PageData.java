package com.baidu;

public interface PageData {

	EmojiCell[] getCells();

	/**
	 * Set the cells
	 */
	void setCells(EmojiCell[] cells);

	/**
	 * SimplePageData returns 0 until setIndex is called.
	 */
	int getIndex();

	/**
	 * Set the page index
	 *
	 * @param index
	 *            the page index
	 */
	void setIndex(int index);

	/**
	 * remove the reference
	 */
	void clear();

}
