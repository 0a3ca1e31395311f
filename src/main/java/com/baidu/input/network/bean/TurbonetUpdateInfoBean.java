package com.baidu.input.network.bean;

/**
 * Update information of the turbonet network library: the server's id for it (-1 when there is
 * nothing new), its version code, the armeabi-v7a package and the client tag set when stored.
 */
public class TurbonetUpdateInfoBean {
    private int id;
    private int versionCode;
    private TurbonetInfo v7;
    private String clientVersion;

    public int getId() {
        return id;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public TurbonetInfo getV7() {
        return v7;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /** One packaged build: the zip to download and the library it holds. */
    public static class TurbonetInfo {
        private String zipDownloadUrl;
        private String zipMd5;
        private String soName;
        private long soFileSize;
        private String soMd5;

        public String getZipDownloadUrl() {
            return zipDownloadUrl;
        }

        public String getZipMd5() {
            return zipMd5;
        }

        public String getSoName() {
            return soName;
        }

        public long getSoFileSize() {
            return soFileSize;
        }

        public String getSoMd5() {
            return soMd5;
        }
    }
}
