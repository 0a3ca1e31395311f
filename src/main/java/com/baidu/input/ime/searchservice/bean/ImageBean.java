package com.baidu.input.ime.searchservice.bean;

/** The picture of a picture card: its thumbnail, its full-size version and the one to share. */
public class ImageBean {

    private final String url;
    private final String largeImageUrl;
    private final String shareUrl;

    public ImageBean(String url, String largeImageUrl, String shareUrl) {
        this.url = url;
        this.largeImageUrl = largeImageUrl;
        this.shareUrl = shareUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
