package com.baidu;

/** A presenter: start() binds it to its view. */
public interface MvpPresenter {
    void start();
}
