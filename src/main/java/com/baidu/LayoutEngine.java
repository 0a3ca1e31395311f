package com.baidu;

/**
 * 具备根据指定表情{@link EmojiCell}列表生成布局信息{@link PositionedPageData}信息的接口.
 */
public interface LayoutEngine<T extends EmojiCell> {
    /**
     * 计算各表情在页面上的布局信息{@link CellPosition},并保存在{@link PositionedPageData}当中返回.
     *
     * @param inputCells 需要构建布局信息的各表情
     *
     * @return 含有各表情的布局信息
     */
    ExtendedPageData layout(T[] inputCells);
}
