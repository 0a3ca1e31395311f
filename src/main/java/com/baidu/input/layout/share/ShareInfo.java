package com.baidu.input.layout.share;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.ShareContent;

/**
 * What one share offers to a platform: the platform name ("weixin", "qq", "weibo", "sms", "more"
 * ...), texts, page URL, image and thumbnail, and a video (its path or URL, and the public copy
 * made for sharing). A gif is shared as the image.
 */
public class ShareInfo implements Parcelable {
    private String platform;
    private String title;
    private String description;
    private String url;
    private String image;
    private String thumb;
    private String videoUrl;
    private String localVideoPath;

    public ShareInfo() {
    }

    protected ShareInfo(Parcel in) {
        platform = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        image = in.readString();
        thumb = in.readString();
        videoUrl = in.readString();
        localVideoPath = in.readString();
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformName(String platformName) {
        this.platform = platformName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImagePath(String path) {
        this.image = path;
    }

    public void setGifPath(String path) {
        this.image = path;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumbPath(String path) {
        this.thumb = path;
    }

    public void setThumbUrl(String url) {
        this.thumb = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoPath(String path) {
        this.videoUrl = path;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public void setSharedVideoPath(String path) {
        this.localVideoPath = path;
    }

    /** The share content for the share manager; platform and type are set by the caller. */
    public ShareContent toShareContent() {
        return new ShareContent()
                .setTitle(title)
                .setDescription(description)
                .setUrl(url)
                .setImage(image)
                .setThumb(thumb)
                .setVideoUrl(videoUrl)
                .setLocalVideoPath(localVideoPath);
    }

    public ShareContent getShareContent() {
        return toShareContent();
    }

    public ShareContent getContent() {
        return toShareContent();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(platform);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(image);
        dest.writeString(thumb);
        dest.writeString(videoUrl);
        dest.writeString(localVideoPath);
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
