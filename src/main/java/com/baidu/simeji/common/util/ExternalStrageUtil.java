/*
 * Finds a named app directory on external storage, or under the internal files directory when
 * there is none, and creates it if it is missing. The uid helpers keep a user id as a UTF-8 text
 * file in the uid directory so it can be read back later.
 */
package com.baidu.simeji.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Directories on external storage, falling back to internal storage where there is none. */
public final class ExternalStrageUtil {
    private static final String UID_FILE = ".uid";

    private ExternalStrageUtil() {
    }

    public static File getExternalFilesDir(Context context, String name) {
        // getExternalFilesDir returns null when shared storage is not mounted, so the internal
        // files directory is used instead.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The user id saved on external storage, or null. */
    public static String readUid(Context context) {
        File file = new File(getExternalFilesDir(context, "uid"), UID_FILE);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. For an empty file the buffer has zero
            // length, read returns 0 and the result is null. Surrounding whitespace is trimmed.
            byte[] data = new byte[(int) file.length()];
            int read = in.read(data);
            return read > 0 ? new String(data, 0, read, "UTF-8").trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeUid(Context context, String uid) {
        if (uid == null) {
            return;
        }
        File file = new File(getExternalFilesDir(context, "uid"), UID_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(uid.getBytes("UTF-8"));
        } catch (IOException e) {
            // the preference still holds the id
        }
    }
}
