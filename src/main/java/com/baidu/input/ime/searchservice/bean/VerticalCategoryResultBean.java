package com.baidu.input.ime.searchservice.bean;

/** The result of a vertical category request: the category, its type and its words. */
public class VerticalCategoryResultBean {
    private final int type;
    private final VerticalCategoryBean category;
    private final String[] words;

    public VerticalCategoryResultBean(int type, VerticalCategoryBean category, String[] words) {
        this.type = type;
        this.category = category;
        this.words = words;
    }

    public int getType() {
        return type;
    }

    public VerticalCategoryBean getCategory() {
        return category;
    }

    public String[] getWords() {
        return words;
    }
}
