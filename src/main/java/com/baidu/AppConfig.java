package com.baidu;

/**
 * One app entry of the app-switch configuration, as AppConfigParser reads it.
 */
public class AppConfig {
    public String name;
    public String packageName;
    public String autoCall;
    public String priority;
    public String black;
    public String logo;
    public String link;
    public String version;
    public String desc;
}
