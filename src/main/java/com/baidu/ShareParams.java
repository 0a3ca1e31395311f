/*
 * Holds share settings built by chaining setters on an instance from create(). Setting text or an
 * image path also raises the matching share flag.
 */
package com.baidu;

/**
 * 分享参数
 */
public class ShareParams {
    private String text;
    private String filePath;
    private FileUriProvider fileUriProvider;
    /**
     * Flags start false. In this class only setText and setImagePath set them to true, and
     * setTextShare can clear textShare afterward.
     */
    private boolean textShare = false;
    private boolean imageShare = false;
    private boolean videoShare = false;


    /**
     * Private, so instances come only from create().
     */
    private ShareParams() {
    }

    public static ShareParams create() {
        return new ShareParams();
    }

    public String getText() {
        return text;
    }

    public ShareParams setText(String text) {
        this.text = text;
        setTextShare(true);
        return this;
    }

    public boolean isTextShare() {
        return textShare;
    }

    public ShareParams setTextShare(boolean textShare) {
        this.textShare = textShare;
        return this;
    }

    public boolean isImageShare() {
        return imageShare;
    }

    public boolean isVideoShare() {
        return videoShare;
    }

    public String getImagePath() {
        return filePath;
    }

    public ShareParams setImagePath(String imagePath) {
        // The image path is stored in the general filePath field, which getImagePath reads back.
        this.filePath = imagePath;
        this.imageShare = true;
        return this;
    }

    public FileUriProvider getFileUriProvider() {
        return fileUriProvider;
    }

    public ShareParams setFileUriProvider(FileUriProvider fileUriProvider) {
        this.fileUriProvider = fileUriProvider;
        return this;
    }
}
