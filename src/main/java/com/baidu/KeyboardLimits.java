/*
 * Read-only integer limits: start, end, span, count and threshold.
 */
package com.baidu;

public interface KeyboardLimits {
    int getLimitStart();
    int getLimitEnd();
    int getLimitSpan();
    int getLimitCount();
    int getLimitThreshold();
}
