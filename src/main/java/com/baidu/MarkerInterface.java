package com.baidu;

/**
 * State that can take over the values of another instance of its kind.
 */
public interface MarkerInterface {
    void copy(MarkerInterface other);
}
