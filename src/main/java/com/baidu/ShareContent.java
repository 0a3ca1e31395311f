/*
 * Mutable description of one share request, filled through chained setters that each return this.
 * ShareManager reads the platform to pick a handler and the type to pick the handler method: 1
 * text, 2 image, 3 video, 4 web page, 5 local video, 6 file. Each type uses its own fields, such
 * as content for text or title, description, thumb and url for a web page.
 */
package com.baidu;

/**
 * 自定义分享的内容
 */
public class ShareContent {
    /**
     * Platform code passed to ShareManager's handler selection and install check.
     */
    private int platform;
    /**
     * Share kind code, 1 to 6; other values make ShareManager return false.
     */
    private int type;


    private String title;
    private String description;
    private String url;
    private String image;
    private String thumb;
    private String localVideoPath;
    private String videoUrl;
    /**
     * Text for type 1; ShareManager shortens it in place to a per-platform limit before sharing.
     */
    private String content;
    private String filePath;



    public int getPlatform() {
        return platform;
    }

    public ShareContent setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    public int getType() {
        return type;
    }

    public ShareContent setType(int type) {
        this.type = type;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareContent setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ShareContent setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ShareContent setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getImage() {
        return image;
    }

    public ShareContent setImage(String image) {
        this.image = image;
        return this;
    }

    public String getThumb() {
        return thumb;
    }

    public ShareContent setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public ShareContent setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
        return this;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public ShareContent setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ShareContent setContent(String content) {
        this.content = content;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

}
