package com.baidu;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * File helpers keyed by path strings, on top of {@link BaseFileUtils}; asset extraction and string
 * tables are {@link AssetInstaller}'s.
 */
public class FileHelper extends BaseFileUtils {

    /** Reads the whole file; null when it is missing or unreadable. The flag does not change the reading. */
    public static byte[] readFile(String path, boolean flag) {
        return readBytes(path);
    }

    public static byte[] readFile(String path) {
        return readBytes(path);
    }

    public static byte[] readBytes(String path, boolean flag) {
        return readBytes(path);
    }

    public static byte[] readAllBytes(String path, boolean flag) {
        return readBytes(path);
    }

    public static boolean writeFile(String path, byte[] data) {
        return writeBytes(data, path);
    }

    public static boolean writeBytes(String path, byte[] data) {
        return writeBytes(data, path);
    }

    public static boolean writeAllBytes(String path, byte[] data) {
        return writeBytes(data, path);
    }

    public static boolean deleteDirectory(String path) {
        return delete(path);
    }

    /** Creates the folder and makes sure it is empty. */
    public static boolean prepareDirectory(File dir) {
        if (dir == null) {
            return false;
        }
        clearDir(dir);
        return mkdirs(dir);
    }

    /**
     * The private files folder of the given sub path (ending in a separator): created when
     * {@code create} is set, otherwise removed with what it holds so that it starts anew.
     */
    public static String ensureDirectory(boolean create, String sub) {
        String path = PathManager.getInstance().getPrivateFilesPath(sub);
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dir = new File(path);
        if (create) {
            mkdirs(dir);
        } else {
            delete(dir);
        }
        return path;
    }

    public static int[] extractAssets(Context context, String[] files) {
        return AssetInstaller.extractAssets(context, files);
    }

    public static String[] decodeStringTable(Context context, String name) {
        return AssetInstaller.decodeStringTable(context, name);
    }

    /**
     * Fills the fields from an info file: one field a line, in order, the value after '=' when the
     * line has one. Text with a UTF-16LE byte-order mark is read as UTF-16LE, any other as UTF-8.
     */
    public static void parseInfoFields(byte[] data, String[] fields) {
        if (data == null || fields == null) {
            return;
        }
        String text;
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xFE) {
            text = new String(data, 2, data.length - 2, StandardCharsets.UTF_16LE);
        } else {
            text = new String(data, StandardCharsets.UTF_8);
        }
        String[] lines = text.split("\r?\n");
        int n = 0;
        for (String line : lines) {
            if (n >= fields.length) {
                break;
            }
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            int eq = line.indexOf('=');
            fields[n++] = eq >= 0 ? line.substring(eq + 1).trim() : line;
        }
    }
}
