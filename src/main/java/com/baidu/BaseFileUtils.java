package com.baidu;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * File, folder and asset helpers. Failures are reported by the return value (false, null), never
 * thrown.
 */
public class BaseFileUtils {

    // ---- folders and files ----

    public static boolean mkdirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean makeDirs(File dir) {
        return mkdirs(dir);
    }

    public static boolean createDir(File dir) {
        return mkdirs(dir);
    }

    public static boolean createDirectory(File dir) {
        return mkdirs(dir);
    }

    public static boolean ensureDir(File dir) {
        return mkdirs(dir);
    }

    /** Creates the file (and its folders) when it does not exist yet. */
    public static boolean createFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /** Creates the file afresh: an existing one is deleted first. */
    public static boolean createNewFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            delete(file);
        }
        return createFile(file);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file or a whole folder. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    /** Deletes what the folder holds and keeps the folder. */
    public static void clearDir(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    // ---- copy and move ----

    /**
     * Copies a file or folder; into the folder when the target is an existing folder. False when
     * there is nothing to copy; a failing copy throws.
     */
    public static boolean copy(File src, File dst) throws IOException {
        if (src == null || dst == null || !src.exists()) {
            return false;
        }
        if (dst.isDirectory() && !src.isDirectory()) {
            dst = new File(dst, src.getName());
        }
        if (src.isDirectory()) {
            if (!mkdirs(dst)) {
                throw new IOException("cannot create " + dst);
            }
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(dst, child.getName()));
                }
            }
            return true;
        }
        return copyFile(src, dst);
    }

    public static boolean copy(String src, String dst) throws IOException {
        return src != null && dst != null && copy(new File(src), new File(dst));
    }

    /** Copies the file; false when the source is no file, a failing copy throws. */
    public static boolean copyFile(File src, File dst) throws IOException {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            pipe(in, out);
            return true;
        }
    }

    public static boolean copyFile(String src, String dst) throws IOException {
        return src != null && dst != null && copyFile(new File(src), new File(dst));
    }

    /** Copies an asset to a file path. */
    public static boolean copyAsset(Context context, String asset, String dst) {
        if (context == null || asset == null || dst == null) {
            return false;
        }
        File target = new File(dst);
        File parent = target.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(target)) {
            pipe(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Moves the file (renaming, else copying and deleting); false when there is nothing to move. */
    public static boolean moveFile(File src, File dst) throws IOException {
        if (src == null || dst == null || !src.exists()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        if (dst.exists()) {
            delete(dst);
        }
        if (src.renameTo(dst)) {
            return true;
        }
        return copy(src, dst) && delete(src);
    }

    public static boolean moveFile(String src, String dst) throws IOException {
        return src != null && dst != null && moveFile(new File(src), new File(dst));
    }

    // ---- streams ----

    public static FileInputStream openInput(File file) {
        try {
            return file == null ? null : new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    public static FileInputStream openInputStream(String path) {
        return path == null ? null : openInput(new File(path));
    }

    /** Opens the file for writing (appending when asked), creating its folders. */
    public static FileOutputStream openOutputStream(File file, boolean append) {
        if (file == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        try {
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            return null;
        }
    }

    public static FileOutputStream openOutputStream(String path, boolean append) {
        return path == null ? null : openOutputStream(new File(path), append);
    }

    public static FileOutputStream openOutput(String path, boolean append) {
        return openOutputStream(path, append);
    }

    public static FileOutputStream open(File file, boolean append) {
        return openOutputStream(file, append);
    }

    public static InputStream openAsset(Context context, String name, int mode) {
        if (context == null || name == null) {
            return null;
        }
        try {
            return context.getAssets().open(name, mode);
        } catch (IOException e) {
            return null;
        }
    }

    public static InputStream openAsset(Context context, String name) {
        return openAsset(context, name, AssetManager.ACCESS_STREAMING);
    }

    public static InputStream openAssetFile(Context context, String name) {
        return openAsset(context, name);
    }

    public static InputStream openAssetStream(Context context, String name) {
        return openAsset(context, name);
    }

    public static InputStream open(Context context, String name) {
        return openAsset(context, name);
    }

    /** Opens the path as a file when it is one (absolute or in the private files), else as an asset. */
    public static InputStream openFile(Context context, String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() && context != null && !file.isAbsolute()) {
            file = new File(context.getFilesDir(), path);
        }
        if (file.isFile()) {
            return openInput(file);
        }
        return openAsset(context, path);
    }

    public static InputStream openStream(Context context, String path) {
        return openFile(context, path);
    }

    // ---- reading ----

    public static byte[] readBytes(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readFileBytes(String path) {
        return readBytes(path);
    }

    public static String readText(File file) {
        if (file == null) {
            return null;
        }
        byte[] data = readBytes(file.getAbsolutePath());
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String readString(File file) {
        return readText(file);
    }

    public static String readFile(File file) {
        return readText(file);
    }

    /** Reads the stream's lines (UTF-8) and closes it; null when the stream is null or unreadable. */
    public static List<String> readLines(InputStream in) {
        if (in == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            return null;
        }
    }

    public static Object readObject(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    // ---- writing ----

    public static boolean writeBytes(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        try (OutputStream out = openOutputStream(path, false)) {
            if (out == null) {
                return false;
            }
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeString(String text, File file) {
        return text != null && file != null && writeBytes(text.getBytes(StandardCharsets.UTF_8), file.getAbsolutePath());
    }

    public static boolean writeObject(Object value, File file) {
        if (value == null || file == null) {
            return false;
        }
        try (OutputStream out = openOutputStream(file, false)) {
            if (out == null) {
                return false;
            }
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(value);
            oos.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- helpers ----

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pipe(in, out);
        return out.toByteArray();
    }

    static long pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }
}
