package com.baidu;

import com.baidu.input.ime.aremotion.gestureview.GestureController;

/**
 * Interface that allows accessing this view's gestureController.
 */
public interface HasGestureController {

    /**
     * Gives callers access to this view's GestureController instance.
     */
    GestureController getController();
}
