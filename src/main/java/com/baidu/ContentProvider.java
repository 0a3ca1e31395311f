/*
 * Declares a single callback that returns content as a string.
 */
package com.baidu;

public interface ContentProvider {
    String provideContent();
}
