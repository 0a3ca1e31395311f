/*
 * Presenter contract that supplies tab items and handles tab selections.
 */
package com.baidu;

import java.util.List;

public interface EmotionTabPresenter extends MvpPresenter {
    void setOnTabSwitchListener(OnTabSwitchListener l);

    void selectTab(int tab);

    List<?> getItems();
}
