package com.baidu;

import com.baidu.input.ime.viewmanager.type.ViewType;

/**
 * View type listener interface.
 */
public interface ViewTypeListener {

    /**
     * Handle view type changed.
     * 
     * @param type
     *            view type.
     */
    void onViewTypeChanged(ViewType type);
}
