package com.baidu;

import com.baidu.input.common.imageloader.ImageType;

import java.io.File;

/**
 * Told where an image fetched by {@link ImageLoader} was saved, or that it could not be fetched.
 */
public interface ImageFetchCallback {

    void onLoaded(File file, ImageType type);

    void onFailed();
}
