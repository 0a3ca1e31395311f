package com.baidu;

import com.baidu.input.ime.keymap.emoji.CellType;

/**
 * 表情{@link EmojiCell}的cellType KIND访问器接口.
 */
public interface CellTypeProvider {
    /**
     * 获取当前表情的cellType.
     *
     * @return 表情的cellType
     */
    CellType getCellType();
}
