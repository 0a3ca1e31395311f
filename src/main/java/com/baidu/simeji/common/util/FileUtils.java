package com.baidu.simeji.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** File helpers of the network and download code. */
public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes the file or the folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    /** Makes sure the file exists (with its folders); false when it can't be made. */
    public static boolean ensureFileExist(String path) {
        File f = new File(path);
        if (f.exists()) {
            return true;
        }
        File parent = f.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return f.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Renames from to to, replacing to. */
    public static boolean renameFile(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        if (dst.exists()) {
            dst.delete();
        }
        return src.renameTo(dst);
    }

    /**
     * Appends a line of text to dir/name+ext; when that file would pass maxSize bytes it is started
     * afresh.
     */
    public static boolean appendTextToFile(String dir, String text, String name, String ext, int maxSize) {
        if (dir == null || text == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File f = new File(folder, name + ext);
        byte[] data = (text + "\n").getBytes(StandardCharsets.UTF_8);
        boolean append = f.length() + data.length <= maxSize;
        try (FileOutputStream out = new FileOutputStream(f, append)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
