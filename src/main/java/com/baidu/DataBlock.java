package com.baidu;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the styles a skin's condition file names, in the order they were first named.
 */
public class DataBlock {
    private List<StyleRef> entries;

    public void init() {
        entries = new ArrayList<>();
    }

    void add(StyleRef style) {
        if (entries != null && !entries.contains(style)) {
            entries.add(style);
        }
    }

    public void clean() {
        entries = null;
    }
}
