/*
 * Declares a synchronous operation that turns one byte array into another.
 */
package com.baidu;

public interface ByteTransform {
    byte[] transform(byte[] data);
}
