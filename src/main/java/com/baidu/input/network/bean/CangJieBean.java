package com.baidu.input.network.bean;

/** Server answer for a Cangjie/Zhuyin dictionary: status 1 when the file can be downloaded. */
public class CangJieBean {
    public int status;
    public long filesize;
    public String dlink;
    public String token;
}
