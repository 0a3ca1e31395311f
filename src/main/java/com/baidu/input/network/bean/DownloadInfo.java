package com.baidu.input.network.bean;

/**
 * Server answer for the offline voice package: URL, md5, size and version of the zip; with
 * isSoInstallDelay == 1 the package comes as v7, a zip plus a native library checked separately.
 * id and path are set locally.
 */
public class DownloadInfo {
    public String id;
    public String path;
    public String downloadUrl;
    public String md5;
    public long fileSize;
    public int versionCode;
    public int isSoInstallDelay;
    public V7 v7;

    public static class V7 {
        private String zipDownloadUrl;
        private String zipMd5;
        private long zipSize;
        private String soName;
        private String soMd5;
        private long soSize;

        public String getZipDownloadUrl() {
            return zipDownloadUrl;
        }

        public String getZipMd5() {
            return zipMd5;
        }

        public long getZipSize() {
            return zipSize;
        }

        public String getSoName() {
            return soName;
        }

        public String getSoMd5() {
            return soMd5;
        }

        public long getSoSize() {
            return soSize;
        }
    }
}
