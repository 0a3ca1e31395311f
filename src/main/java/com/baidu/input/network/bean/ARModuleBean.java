package com.baidu.input.network.bean;

/** Server answer describing the AR module package: download URL, md5 and version. */
public class ARModuleBean {
    public String file;
    public String md5;
    public long version;
}
