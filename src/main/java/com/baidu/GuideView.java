/*
 * Receives guide content, and GameGuidePresenter calls setSize after the rest.
 */
package com.baidu;

public interface GuideView {
    void setSize(int width, int height);
    void setTitleWithHighlights(String title, String[] highlightWords, int highlightColor);
    void setSummary(String summary);
}
