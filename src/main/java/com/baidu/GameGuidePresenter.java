/*
 * Pulls guide content from the provider and pushes it into the view, with setSize called last.
 * Sizes are scaled by AppContext.density, so 300 at density 3 becomes 900 pixels.
 */
package com.baidu;

public class GameGuidePresenter {
    private GuideContentProvider content;
    private GuideView view;

    public GameGuidePresenter(GuideContentProvider provider, GuideView guideView) {
        content = provider;
        view = guideView;
    }

    public void render() {
        view.setTitleWithHighlights(content.getTitle(), content.getHighlightWords(), content
                .getHighlightColor());
        view.setSummary(content.getSummary());
        view.setSize((int) (AppContext.density * content.getWidth()),
                (int) (AppContext.density * content.getHeight()));
    }
}
