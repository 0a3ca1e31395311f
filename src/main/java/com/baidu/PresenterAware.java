/*
 * Lets a component receive its presenter of type T after construction.
 */
package com.baidu;

public interface PresenterAware<T> {
    void setPresenter(T presenter);
}
