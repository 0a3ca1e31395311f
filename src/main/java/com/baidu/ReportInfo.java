package com.baidu;

/**
 * A record a module reports: what happened (id), how often and when, plus the device and module
 * facts CommonInfoFiller adds.
 */
public abstract class ReportInfo {
    private String commonInfo;
    private String moduleVersion;

    public abstract int getId();

    public abstract int getCount();

    public abstract long getTime();

    public String getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(String commonInfo) {
        this.commonInfo = commonInfo;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }
}
