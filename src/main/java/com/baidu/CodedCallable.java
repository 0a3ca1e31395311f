/*
 * A Callable that carries an integer code given at construction, with 1 as the shared default.
 */
package com.baidu;

import java.util.concurrent.Callable;

public abstract class CodedCallable<T> implements Callable<T> {
    protected static int defaultCode = 1;
    private int mCode;

    public CodedCallable(int code) {
        this.mCode = code;
    }
}
