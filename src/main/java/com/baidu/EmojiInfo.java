package com.baidu;

/**
 * A single emoji file made on the device (AR emoji) with its preview, text, type and size in
 * pixels.
 */
public class EmojiInfo {
    public String fileName;
    public String path;
    public String previewPath;
    public String description;
    public String text;
    public boolean local;
    public int type;
    public int width;
    public int height;

    public static class Builder {
        private final EmojiInfo info = new EmojiInfo();

        public Builder setFileName(String fileName) {
            info.fileName = fileName;
            return this;
        }

        public Builder setPath(String path) {
            info.path = path;
            return this;
        }

        public Builder setPreviewPath(String previewPath) {
            info.previewPath = previewPath;
            return this;
        }

        public Builder setDescription(String description) {
            info.description = description;
            return this;
        }

        public Builder setText(String text) {
            info.text = text;
            return this;
        }

        public Builder setLocal(boolean local) {
            info.local = local;
            return this;
        }

        public Builder setType(int type) {
            info.type = type;
            return this;
        }

        public Builder setWidth(int width) {
            info.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            info.height = height;
            return this;
        }

        public EmojiInfo build() {
            return info;
        }
    }
}
