package com.baidu;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Encodes recorded AR frames: frames to a video (start, addFrame, finish), a watermark and sound
 * over a video, a thumbnail of a video, and a video to a gif. Every job reports through its
 * CompletionCallback (0 success, negative failure).
 */
public interface VideoEncoder {

    /** Size, frame rate and output of a frame encoding; voicePath is the sound to mix in. */
    class Config {
        public int width;
        public int height;
        public int frameRate;
        public String outputPath;
        public String voicePath;

        public static class Builder {
            private final Config config = new Config();

            public Builder setWidth(int width) {
                config.width = width;
                return this;
            }

            public Builder setHeight(int height) {
                config.height = height;
                return this;
            }

            public Builder setFrameRate(int frameRate) {
                config.frameRate = frameRate;
                return this;
            }

            public Builder setOutputPath(String outputPath) {
                config.outputPath = outputPath;
                return this;
            }

            public Builder setVoicePath(String voicePath) {
                config.voicePath = voicePath;
                return this;
            }

            public Config build() {
                return config;
            }
        }
    }

    void start(Config config);

    void addFrame(Bitmap bitmap);

    void finish(CompletionCallback callback);

    void cancel();

    void addWatermark(File watermarkPath, File mp4Path, File outputPath, boolean mixAudio, File audioPath,
            boolean mixDown, CompletionCallback callback);

    void generateThumbnail(String path, String thumbnailPath, CompletionCallback callback);

    void makeGif(int fps, int width, int height, File mp4Path, File gifPath, CompletionCallback callback);

    void destroy();

    // The recorders call the jobs by these names.

    default void configure(Config config) {
        start(config);
    }

    default void encodeVideo(File watermarkPath, File mp4Path, File outputPath, boolean mixAudio,
            File audioPath, boolean mixDown, CompletionCallback callback) {
        addWatermark(watermarkPath, mp4Path, outputPath, mixAudio, audioPath, mixDown, callback);
    }

    default void extractThumbnail(String path, String thumbnailPath, CompletionCallback callback) {
        generateThumbnail(path, thumbnailPath, callback);
    }

    default void encodeGif(int fps, int width, int height, File mp4Path, File gifPath,
            CompletionCallback callback) {
        makeGif(fps, width, height, mp4Path, gifPath, callback);
    }

    /** Encoders report through the callback of each job and keep no separate listener. */
    default void setListener(CompletionCallback listener) {
    }
}
