package com.baidu;

public class PageState {
    private String url;
    private String title;
    private boolean loaded;
    /** The href of the link the user clicked on the page. */
    private String clickLink;
    /** The outer html of the clicked element. */
    private String clickHtml;
    /** The click is to be handled at once, not by loading the link. */
    private boolean instant;

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getClickLink() {
        return clickLink;
    }

    public void setClickLink(String clickLink) {
        this.clickLink = clickLink;
    }

    public String getClickHtml() {
        return clickHtml;
    }

    public void setClickHtml(String clickHtml) {
        this.clickHtml = clickHtml;
    }

    public boolean needInstant() {
        return instant;
    }

    public void setNeedInstant(boolean instant) {
        this.instant = instant;
    }
}
