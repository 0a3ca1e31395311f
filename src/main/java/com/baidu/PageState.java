package com.baidu;

public class PageState {
    private String url;
    private String title;
    private boolean loaded;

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
}
