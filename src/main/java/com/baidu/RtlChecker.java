/*
 * Declares one check for whether a span of characters, given by start index and count, is
 * right-to-left.
 */
package com.baidu;

public interface RtlChecker {
    boolean isRtl(CharSequence chars, int index, int count);
}
