package com.baidu;

/** Turns one value into another (a step of a TaskChain, or a whitelist's rule builder). */
public interface MapFunction<T, R> {
    R apply(T t) throws Exception;
}
