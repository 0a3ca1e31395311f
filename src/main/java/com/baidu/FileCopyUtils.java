/*
 * Copies a file, a folder tree or the contents of a zip archive to a target, choosing by what the
 * source is. copy checks for a directory first, then for the archive signature, and otherwise
 * copies the bytes. Every path streams through pipe with one 8 KB buffer and adds up the bytes
 * written. The long totals are cast to int at the public methods.
 */
package com.baidu;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copies files and folders. A zip archive given as the source is unpacked into the target folder.
 * Every call returns the number of bytes written, or -1 on failure.
 */
public final class FileCopyUtils {

    private FileCopyUtils() {
    }

    public static int copy(File src, File dst) {
        if (src == null || dst == null || !src.exists()) {
            return -1;
        }
        try {
            if (src.isDirectory()) {
                return (int) copyTree(src, dst);
            }
            // A file starting with the four bytes 'P', 'K', 3, 4 is unpacked rather than copied,
            // so copying a zip gives its entries, not the archive.
            if (isZip(src)) {
                return extract(src, dst);
            }
            return (int) copyFile(src, dst);
        } catch (IOException e) {
            return -1;
        }
    }

    /** Unpacks the zip archive into the folder. */
    public static int extract(File zip, File dir) {
        if (zip == null || dir == null || !zip.isFile()) {
            return -1;
        }
        long total = 0;
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)))) {
            // The trailing separator keeps a sibling folder whose name merely begins with the
            // target's name from passing the prefix check.
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // An entry that resolves outside the folder, such as one whose name contains '..',
                // ends the whole extraction with -1; entries already written stay on disk.
                if (!out.getCanonicalPath().startsWith(root)) {
                    return -1;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    total += pipe(in, os);
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return (int) total;
    }

    private static boolean isZip(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] head = new byte[4];
            // A file shorter than four bytes is never taken as an archive.
            return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        }
    }

    private static long copyTree(File src, File dst) throws IOException {
        if (!dst.isDirectory() && !dst.mkdirs()) {
            throw new IOException("cannot create " + dst);
        }
        long total = 0;
        // listFiles gives null on an I/O error, and such a folder adds 0 bytes.
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                File target = new File(dst, child.getName());
                total += child.isDirectory() ? copyTree(child, target) : copyFile(child, target);
            }
        }
        return total;
    }

    private static long copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            return pipe(in, out);
        }
    }

    private static long pipe(InputStream in, OutputStream out) throws IOException {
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
