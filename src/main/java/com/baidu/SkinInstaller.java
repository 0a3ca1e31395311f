/*
 * For each asset folder, lists its file names, resolves the matching global external folder,
 * creates it if needed, and copies each name not yet there. A failed copy deletes its partial file
 * so a later run retries it. A storage permission failure stops the whole run.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.mpermissions.StoragePermissionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the skins and themes the app ships in its assets ("skins/" and "theme/") into the
 * global skin and theme folders, where the theme list finds them. Files already there are kept.
 */
public final class SkinInstaller {
    private static final String[] FOLDERS = {"skins/", "theme/"};

    private SkinInstaller() {
    }

    public static void copyBundledSkins(Context context) {
        if (context == null) {
            return;
        }
        for (String folder : FOLDERS) {
            String[] names;
            try {
                // AssetManager.list takes the folder without its trailing slash: "skins/" becomes
                // "skins".
                names = context.getAssets().list(folder.substring(0, folder.length() - 1));
            } catch (IOException e) {
                continue;
            }
            if (names == null || names.length == 0) {
                continue;
            }
            File dir;
            try {
                dir = new File(PathManager.getInstance().getGlobalExternalPath(folder));
            } catch (StoragePermissionException e) {
                return;
            }
            // If the folder can't be made, this asset folder is skipped and the next one is still
            // tried.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                continue;
            }
            for (String name : names) {
                File target = new File(dir, name);
                // Existing files are never overwritten, so a file already on storage keeps its
                // content even when the bundled asset differs.
                if (!target.exists()) {
                    copyAsset(context, folder + name, target);
                }
            }
        }
    }

    private static void copyAsset(Context context, String asset, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(asset);
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // Removes the partial file so the exists check doesn't skip it next time.
            target.delete();
        } finally {
            // Both streams are closed whether or not the copy failed.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
