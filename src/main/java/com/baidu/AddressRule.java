package com.baidu;

/**
 * One entry of the voice address whitelist: how the editor is matched (the match type the rule
 * expects) and the keyword that the editor's hint must contain (empty for none).
 */
public class AddressRule {
    private int matchType;
    private String keyword;

    public int getMatchType() {
        return matchType;
    }

    public String getKeyword() {
        return keyword;
    }
}
