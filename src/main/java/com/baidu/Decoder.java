/*
 * Contract for turning an encoded string into its decoded form; the scheme is left to each
 * implementation.
 */
package com.baidu;

public interface Decoder {
    String decode(String data);
}
