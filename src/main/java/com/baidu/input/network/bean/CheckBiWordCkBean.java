package com.baidu.input.network.bean;

/** Server answer to the bigram dictionary check: status > 0 when an update exists. */
public class CheckBiWordCkBean {
    public int status;
    public String ver;
    public String dlink;
    public String token;
    public int filesize;
}
