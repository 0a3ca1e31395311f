package com.baidu.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.baidu.InputCoreManager;
import com.baidu.PathManager;
import com.baidu.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The built-in dark skin: shipped in the assets under dark/ and copied to the private files
 * directory (dark/) where the theme code installs it from.
 */
public final class DarkUtils {

    private static final String DIR = "dark/";

    private DarkUtils() {
    }

    /** Path of the dark skin package of that file name in the private files directory. */
    public static String getDarkDefaultZipPath(String fileName) {
        return PathManager.getInstance().getPrivateFilesPath(DIR + fileName);
    }

    /** True when the assets hold dark skin files that are not yet in the private directory. */
    public static boolean checkDarkFiles() {
        String[] names = listAssets();
        for (String name : names) {
            if (!new File(getDarkDefaultZipPath(name)).exists()) {
                return true;
            }
        }
        return false;
    }

    /** Copies each dark skin file of the assets that is missing into the private directory. */
    public static void copyDarkThemeToDataPath() {
        Context context = InputCoreManager.getAppContext();
        if (context == null) {
            return;
        }
        for (String name : listAssets()) {
            File target = new File(getDarkDefaultZipPath(name));
            if (target.exists()) {
                continue;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = null;
            try {
                in = context.getAssets().open(DIR + name);
                StreamUtils.copy(in, new FileOutputStream(target), 0, Integer.MAX_VALUE, 8192);
            } catch (IOException e) {
                target.delete();
            } finally {
                StreamUtils.closeQuietly(in);
            }
        }
    }

    /** The bytes of the dark skin package at path, or of the asset of that name when absent. */
    public static byte[] getDarkBytes(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            FileInputStream in = new FileInputStream(file);
            try {
                return StreamUtils.readAll(in);
            } finally {
                StreamUtils.closeQuietly(in);
            }
        }
        Context context = InputCoreManager.getAppContext();
        if (context == null) {
            throw new IOException("no dark skin: " + path);
        }
        InputStream in = context.getAssets().open(DIR + file.getName());
        try {
            return StreamUtils.readAll(in);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }

    private static String[] listAssets() {
        Context context = InputCoreManager.getAppContext();
        if (context == null) {
            return new String[0];
        }
        try {
            AssetManager assets = context.getAssets();
            String[] names = assets.list("dark");
            return names == null ? new String[0] : names;
        } catch (IOException e) {
            return new String[0];
        }
    }
}
