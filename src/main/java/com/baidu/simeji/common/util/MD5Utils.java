/*
 * Computes a file's MD5 digest by streaming the file through MessageDigest in 8 KB blocks, then
 * writes the 16 digest bytes as 32 lower-case hex characters.
 */
package com.baidu.simeji.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class MD5Utils {
    private MD5Utils() {
    }

    /** The MD5 of the file as lower-case hex; "" when it cannot be read. */
    public static String getFileMD5String(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns the byte into an int in 0–255, so byte -1 prints as "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
