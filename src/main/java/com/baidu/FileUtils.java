package com.baidu;

/**
 * File helpers keyed by path strings, on top of {@link BaseFileUtils}.
 */
public class FileUtils extends BaseFileUtils {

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

    public static boolean deleteDirectory(String path) {
        return delete(path);
    }
}
