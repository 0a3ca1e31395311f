package com.baidu.input.network.bean;

/** One picture of the server's "fight" (reply picture) list for a keyword. */
public class ARFightBean {
    public String name;
    public String pic;
    public String thumb;
    public String keyword;
    public int width;
    public int height;
}
