package com.baidu.input.ime.searchservice.bean;

/**
 * A translation answer: the source text and its language, the translated text and its language.
 */
public class TransResultBean {

    private String from;
    private String to;
    private String src;
    private String dst;

    public TransResultBean() {
    }

    public TransResultBean(String from, String to, String src, String dst) {
        this.from = from;
        this.to = to;
        this.src = src;
        this.dst = dst;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getSrc() {
        return src;
    }

    public String getDst() {
        return dst;
    }
}
