package com.baidu.input.common.imageloader;

/** Kind of a loaded image file: a still image or an animated gif. */
public enum ImageType {
    IMAGE,
    GIF
}
