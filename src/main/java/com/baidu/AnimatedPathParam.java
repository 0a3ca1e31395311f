package com.baidu;

/**
 * A sprite image file that animates by itself (the animated-image extension of SkinResources);
 * drawn growing out of its key rect.
 */
public class AnimatedPathParam extends PathParam {

    public AnimatedPathParam(String path) {
        super(path);
    }

    public String getPath() {
        return path;
    }
}
