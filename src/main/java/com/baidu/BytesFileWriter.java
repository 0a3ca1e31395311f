package com.baidu;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a byte array to a file (replacing it), creating the parent folder first.
 */
public class BytesFileWriter {
    public static boolean writeBytes(String path, byte[] data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
