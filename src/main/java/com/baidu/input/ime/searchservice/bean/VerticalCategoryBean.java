package com.baidu.input.ime.searchservice.bean;

import java.io.Serializable;

/**
 * A vertical search category from the hot-word data: the prefix shown on its card, the full prefix
 * typed to reach it, the cloud editor id it searches with, and its icon URL.
 */
public class VerticalCategoryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String prefix;
    private String prefixFull;
    private int editorId;
    private String icon;

    public String getPrefix() {
        return prefix;
    }

    public String getPrefixFull() {
        return prefixFull;
    }

    public int getEditorId() {
        return editorId;
    }

    public String getIcon() {
        return icon;
    }
}
