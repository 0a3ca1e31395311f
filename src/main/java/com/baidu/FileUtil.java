package com.baidu;

import java.io.File;

/**
 * File helpers keyed by path strings, on top of {@link BaseFileUtils}.
 */
public class FileUtil extends BaseFileUtils {

    public static byte[] readFile(String path, boolean flag) {
        return readBytes(path);
    }

    public static byte[] readBytes(String path, boolean flag) {
        return readBytes(path);
    }

    public static boolean writeBytes(String path, byte[] data) {
        return writeBytes(data, path);
    }

    public static boolean writeFile(String path, byte[] data) {
        return writeBytes(data, path);
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    /** Removes a dictionary file that was copied in but could not be loaded. */
    public static boolean deleteDictFile(String path) {
        return delete(path);
    }
}
