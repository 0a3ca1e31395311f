/*
 * Declares a single accessor that returns a directory path as a string.
 */
package com.baidu;

public interface Directory {
    String getPath();
}
