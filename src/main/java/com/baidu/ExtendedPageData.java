/*
 * Page data that also exposes the cells that did not fit on the page.
 */
package com.baidu;

/**
 * 在{@link PageData}的基础上增加了extraCells, 即未能放入页面的各表情.
 */
public interface ExtendedPageData extends PageData {
    EmojiCell[] getExtraCells();
}
