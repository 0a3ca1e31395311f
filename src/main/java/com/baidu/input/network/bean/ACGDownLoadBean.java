package com.baidu.input.network.bean;

/** Server answer for the ACG skin/font package: its download URL and its size text. */
public class ACGDownLoadBean {
    public String file;
    public String size;
}
