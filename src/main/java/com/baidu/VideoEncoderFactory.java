package com.baidu;

import java.io.File;

/**
 * Makes the encoder of recorded AR emotions, working in the given cache folder. One encoder does
 * both videos (mp4) and gifs.
 */
public final class VideoEncoderFactory {

    private VideoEncoderFactory() {
    }

    public static VideoEncoder create(File cacheDir) {
        return new VideoGifEncoder(cacheDir);
    }

    public static VideoEncoder createMp4Encoder(File cacheDir) {
        return create(cacheDir);
    }

    public static VideoEncoder createGifEncoder(File cacheDir) {
        return create(cacheDir);
    }
}
