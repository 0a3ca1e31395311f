package com.baidu;

/** Told the path of the picture the user picked. */
public interface ImagePathSetter {
    void setImagePath(String path);
}
