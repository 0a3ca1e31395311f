package com.baidu;

import java.util.List;

/** The hot-patch upgrade answer: the patches offered, newest first. */
public class HotpatchResponse {

    private List<Entry> data;

    public List<Entry> getData() {
        return data;
    }

    /** One patch: its id and version, the file's address and MD5, and the network it needs. */
    public static class Entry {
        private int id;
        private int version;
        private String md5;
        private String file;
        private int requiredNet;

        public int getId() {
            return id;
        }

        public int getVersion() {
            return version;
        }

        public String getMd5() {
            return md5;
        }

        public String getFile() {
            return file;
        }

        public int getRequiredNet() {
            return requiredNet;
        }
    }
}
