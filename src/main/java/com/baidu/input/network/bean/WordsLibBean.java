package com.baidu.input.network.bean;

/** Server answer for the words library: its download URL and md5. */
public class WordsLibBean {
    public String downloadUrl;
    public String md5;
}
