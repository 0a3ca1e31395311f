/*
 * A Directory backed by a fixed path string that always ends with the platform file separator.
 */
package com.baidu;

import java.io.File;

public class PathDirectory implements Directory {
    private final String path;

    public PathDirectory(String path) {
        // A separator is appended only when it is missing, so "a/b" and "a/b/" both store "a/b/".
        this.path = path.endsWith(File.separator) ? path : (path + File.separator);
    }


    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "Dir{" +
                "getPath='" + path + '\'' +
                '}';
    }
}
