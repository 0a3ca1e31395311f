package com.baidu;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the resource managers: reading files, string lists, and the asset folders that hold
 * images for each display scale. Images come in three sizes, in the folders "s/", "m/" and "l/"
 * under their asset group, made for the scales 1.0, 1.5 and 2.0.
 */
public abstract class BaseManager {
    private static final float[] SCALES = {1.0f, 1.5f, 2.0f};
    private static final String[] SUFFIXES = {"s/", "m/", "l/"};

    /** The size bucket for a scale; with roundUp the nearest larger size is taken. */
    private static int bucket(float scale, boolean roundUp) {
        for (int i = 0; i < SCALES.length; i++) {
            float limit = roundUp ? SCALES[i] : (i + 1 < SCALES.length ? (SCALES[i] + SCALES[i + 1]) / 2 : Float.MAX_VALUE);
            if (scale <= limit) {
                return i;
            }
        }
        return SCALES.length - 1;
    }

    /** The folder name ("s/", "m/" or "l/") of the images for a scale. */
    public static String getSizeSuffix(float scale, boolean roundUp) {
        return SUFFIXES[bucket(scale, roundUp)];
    }

    /** How much the images of a scale's bucket are to be scaled to fit the scale exactly. */
    public static float computeRatio(float scale, boolean roundUp) {
        return scale / SCALES[bucket(scale, roundUp)];
    }

    /** The popup image folder for a scale, such as "pop/m/". */
    public static String getScaledDir(float scale) {
        return "pop/" + getSizeSuffix(scale, false);
    }

    /** The keyboard image folder for a scale, such as "keyboard/l/". */
    public static String getDirPath(float scale, boolean roundUp) {
        return "keyboard/" + getSizeSuffix(scale, roundUp);
    }

    /** The image folder of the window assets, such as "window/s/". */
    public static String getScaledAssetDir(float scale, boolean roundUp, boolean isWindow) {
        return (isWindow ? "window/" : "keyboard/") + getSizeSuffix(scale, roundUp);
    }

    /** The resource folder of the current scale. */
    public static String resolvePath(float scale) {
        return getDirPath(scale, false);
    }

    public static byte[] loadFile(String path, boolean flag) {
        return FileUtil.readFile(path, flag);
    }

    public static byte[] readFile(String path, boolean flag) {
        return loadFile(path, flag);
    }

    /** Writes data into the file, creating its folder; false when it can't be written. */
    public static boolean writeFile(String path, byte[] data) {
        return FileUtil.writeFile(path, data);
    }

    public static boolean delete(String path) {
        return FileUtil.deleteFile(path);
    }

    /** A string list file: UTF-8 text, one string a line. */
    public static String[] parseStrings(byte[] data) {
        if (data == null) {
            return null;
        }
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        List<String> list = new ArrayList<String>();
        for (String line : text.split("\r?\n", -1)) {
            list.add(line);
        }
        if (!list.isEmpty() && list.get(list.size() - 1).isEmpty()) {
            list.remove(list.size() - 1);
        }
        return list.toArray(new String[0]);
    }
}
