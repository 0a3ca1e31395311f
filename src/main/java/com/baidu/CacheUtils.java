package com.baidu;

import java.io.File;
import java.io.FileInputStream;

/**
 * Whole-file cache helpers: read (null when missing), write and delete.
 */
public class CacheUtils {
    public static byte[] readFile(String path, boolean deleteAfter) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (deleteAfter) {
                file.delete();
            }
        }
    }

    public static boolean writeFile(String path, byte[] data) {
        return BytesFileWriter.writeBytes(path, data);
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
