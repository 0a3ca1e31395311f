/*
 * Receives typed code points and backward deletes, and answers a URL-input query.
 */
package com.baidu;

public interface CharInputSink {
    void inputChar(int codePoint);

    void deleteBackward();

    boolean isUrlInput();
}
