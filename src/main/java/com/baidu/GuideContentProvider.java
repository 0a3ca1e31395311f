/*
 * Source of guide title, summary, highlight words, color and size.
 */
package com.baidu;

public interface GuideContentProvider {
    String getTitle();
    String getSummary();
    int getHighlightColor();
    String[] getHighlightWords();
    int getHeight();
    int getWidth();
}
