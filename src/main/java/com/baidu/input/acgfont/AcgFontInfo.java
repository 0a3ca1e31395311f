package com.baidu.input.acgfont;

/** A keyboard font of the font list: id, name, banner, download link, file and install status. */
public class AcgFontInfo {
    public enum InstallStatus {
        NO_INSTALL,
        INSTALL
    }

    public int id;
    public String name;
    public String bannerUrl;
    public String downloadLink;
    public String fileSize;
    public String filePath;
    public String fontToken;
    private InstallStatus installStatus = InstallStatus.NO_INSTALL;

    public InstallStatus getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(InstallStatus status) {
        installStatus = status;
    }
}
