package com.baidu.input.network.bean;

/** Server answer to the activation query: the activation time in seconds. */
public class ActiveBean {
    public long actime;
}
