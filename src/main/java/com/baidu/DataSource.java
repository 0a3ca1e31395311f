package com.baidu;

public interface DataSource<T, R> extends MapFunction<T, R> {
}
