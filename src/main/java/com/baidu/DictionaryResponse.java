package com.baidu;

import java.util.List;

/**
 * The server's list of downloadable dictionaries (one item per locale), read from JSON by Gson.
 */
public class DictionaryResponse {
    private List<ResponseItem> data;

    public List<ResponseItem> getData() {
        return data;
    }

    /** One locale's dictionary: its version and the texts shown about it. */
    public static class ResponseItem {
        private String locale;
        private Integer version;
        private String description;
        private String title;
        private String content;
        private String notice;
        private String link;
        private String extra;

        public String getLocale() {
            return locale;
        }

        public Integer getVersion() {
            return version == null ? Integer.valueOf(0) : version;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getNotice() {
            return notice;
        }

        public String getLink() {
            return link;
        }

        public String getExtra() {
            return extra;
        }
    }
}
