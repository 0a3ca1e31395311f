/*
 * View contract that receives its tab setup from the presenter.
 */
package com.baidu;

public interface EmotionTabView extends PresenterAware<EmotionTabPresenter> {
    void setupTabs(int rowCount, int itemCount, int initialTab);
}
