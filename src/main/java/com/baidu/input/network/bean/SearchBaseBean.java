package com.baidu.input.network.bean;

/** Common wrapper of the search servers' answers; T is the payload. */
public class SearchBaseBean<T> {
}
