/*
 * A single cleanup call, made on each scene element when it is released.
 */
package com.baidu;

public interface Releasable {
    void release();
}
