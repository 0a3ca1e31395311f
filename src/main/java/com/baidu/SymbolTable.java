package com.baidu;

/**
 * Turns the style names of a condition file into the skin's style objects, noting each in the
 * data block.
 */
public class SymbolTable {
    private final DataBlock block;

    public SymbolTable(DataBlock block) {
        this.block = block;
    }

    public StyleRef intern(String name) {
        StyleRef style = StyleRef.lookup(name);
        block.add(style);
        return style;
    }
}
