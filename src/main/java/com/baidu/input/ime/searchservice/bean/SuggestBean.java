package com.baidu.input.ime.searchservice.bean;

/** A search suggestion: its source type (6 cloud, 7 history, ...) and its text. */
public class SuggestBean {
    /** The statistics source name of each suggestion type, indexed by type. */
    public static final String[] WATERFLOW_SUG_SRC_STRING = {
            "default", "hotword", "prefix", "card", "image", "translate", "cloud", "history",
    };

    private final int type;
    private final String content;

    public SuggestBean(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public boolean isHistory() {
        return type == 7;
    }
}
