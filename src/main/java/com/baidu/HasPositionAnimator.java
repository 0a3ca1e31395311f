package com.baidu;

/**
 * Interface that allows accessing this view's position animator.
 */
public interface HasPositionAnimator {

    /**
     * Gives callers access to this view's PositionAnimator instance.
     */
    PositionAnimator getPositionAnimator();
}
