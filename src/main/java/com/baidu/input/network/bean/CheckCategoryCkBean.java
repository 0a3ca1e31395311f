package com.baidu.input.network.bean;

/** Server answer to the category dictionary check: status > 0 when an update exists. */
public class CheckCategoryCkBean {
    public int status;
    public int lastversion;
}
