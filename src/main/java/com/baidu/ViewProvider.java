package com.baidu;

import android.view.View;

/**
 * View provider interface.
 */
public interface ViewProvider extends PanelLayoutHandler {

    /**
     * @return view provided
     */
    View getView();
}
