package com.baidu.input.network.bean;

/** Server answer describing a resource file to download (size, link, token and file name). */
public class CheckResInfoBean {
    public long filesize;
    public String dlink;
    public String token;
    public String name;
}
