package com.baidu;

import com.baidu.input.ime.front.recognition.SymbolData;

/**
 * The shortcut found in a text: the symbol it acts on (an express number, a code, a link, ...).
 */
public class ShortcutHolder {
    private final SymbolData symbolData;

    public ShortcutHolder(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    public SymbolData getSymbolData() {
        return symbolData;
    }
}
