package com.baidu;

import com.baidu.input.noti.AbsNotiClick;

/**
 * <p>
 * 通知消息实体类。
 */
public class NotiEntry {
    /**
     * All fields are final; an entry is only created through NotiEntryBuilder.build().
     */
    private final boolean ad;
    private final int notiId;
    private final int key;
    private final String title;
    private final AbsNotiClick clickAction;

    /**
     * Creates the entry from a builder.
     * 
     * @param builder the builder holding the values.
     */
    private NotiEntry(NotiEntryBuilder builder) {
        ad = builder.ad;
        notiId = builder.notiId;
        key = builder.key;
        title = builder.title;
        clickAction = builder.clickAction;
    }

    /**
     * @return {@literal true} if it is an ad notification.
     */
    public boolean isAd() {
        return ad;
    }

    /**
     * @return the notification ID.
     */
    public int getNotiId() {
        return notiId;
    }

    /**
     * @return the key.
     */
    public final int getKey() {
        return key;
    }

    /**
     * @return the title.
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Builder of {@link NotiEntry}.
     */
    public static final class NotiEntryBuilder {
        /**
         * notiId and key default to -1 when never set; title and clickAction default to null.
         */
        private boolean ad;
        private AbsNotiClick clickAction;
        private String title;
        private int notiId = -1;
        private int key = -1;

        /**
         * setAd and setNotiId return nothing, so unlike the other setters they cannot be chained.
         */
        public void setAd(boolean ad) {
            this.ad = ad;
        }

        public void setNotiId(int notiId) {
            this.notiId = notiId;
        }

        public final NotiEntryBuilder setKey(int key) {
            this.key = key;
            return this;
        }

        public final NotiEntryBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public final NotiEntryBuilder setClickAction(AbsNotiClick clickAction) {
            this.clickAction = clickAction;
            return this;
        }

        /**
         * Each call returns a new entry, so the builder can be changed and built again.
         */
        public final NotiEntry build() {
            return new NotiEntry(this);
        }
    }

}
