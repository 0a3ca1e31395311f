package com.baidu;

/** Where a skin's style sheet and its files are, and the relative sizes map 0 declares. */
public interface SkinContext {
    /** The folder of the skin's description files (with the layout's sub folder). */
    String getPathPrefix();

    /** The skin's root folder. */
    String getRootPath();

    RelativeSize[] getRelativeSizes();

    void setRelativeSizes(RelativeSize[] sizes);
}
