package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A set of style images, numbered from 1: a rule set of the skin style sheet (parseFile), or an
 * icon set (loadIcons, tryLoadIcons). styles and items are the same array, count and itemCount
 * the same number.
 *
 * A rule file is text with one style a line, "number=image path" or
 * "number=image path|left,top,right,bottom" for an image stretched as a nine-patch between
 * those coordinates; paths are relative to the sheet's folder. An icon set is a folder of
 * "1.png", "2.png" and so on.
 *
 * Also builds the chunks that describe a nine-patch with one stretchable area.
 */
public class Cache {
    private static final int MAX_ICONS = 128;
    /** Images decoded while skins load, by path, so one file is decoded once. */
    private static final Map<String, Bitmap> decoded = new HashMap<String, Bitmap>();

    private final byte mode;
    private final String basePath;

    public StyleData[] styles;
    public StyleData[] items;
    public int count;
    public int itemCount;

    public Cache() {
        this(BinaryLoader.SOURCE_ASSETS, "");
    }

    public Cache(byte mode, String basePath) {
        this.mode = mode;
        this.basePath = basePath == null ? "" : basePath;
    }

    /** Loads the styles of the rule file with that name in the sheet's folder. */
    public void parseFile(String name) {
        byte[] data = BinaryLoader.readFile(mode, basePath + name, (byte) 0);
        if (data == null) {
            return;
        }
        Map<Integer, StyleData> found = new HashMap<Integer, StyleData>();
        int max = 0;
        for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (eq <= 0 || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            int number = ColorEntry.parseInt(line.substring(0, eq));
            if (number <= 0) {
                continue;
            }
            String value = line.substring(eq + 1).trim();
            String path = value;
            int[] stretch = null;
            int bar = value.indexOf('|');
            if (bar >= 0) {
                path = value.substring(0, bar).trim();
                String[] parts = value.substring(bar + 1).split(",");
                if (parts.length == 4) {
                    stretch = new int[4];
                    for (int i = 0; i < 4; i++) {
                        stretch[i] = ColorEntry.parseInt(parts[i]);
                    }
                }
            }
            Bitmap bitmap = decode(mode, basePath + path);
            if (bitmap == null) {
                continue;
            }
            StyleData style = new StyleData();
            style.bitmap = bitmap;
            if (stretch != null) {
                style.ninePatch = new NinePatch(bitmap,
                        createChunk(stretch[0], stretch[2], stretch[1], stretch[3], bitmap.getWidth(), bitmap.getHeight()), null);
            }
            found.put(number, style);
            max = Math.max(max, number);
        }
        StyleData[] array = new StyleData[max + 1];
        for (Map.Entry<Integer, StyleData> e : found.entrySet()) {
            array[e.getKey()] = e.getValue();
        }
        set(array, max);
    }

    /** Loads the icon set of that name from the assets, in the images made for the scale. */
    public void loadIcons(String name, float scale, boolean fromAssets) {
        String dir = "icons/" + name + "/" + BaseManager.getSizeSuffix(scale, true);
        load(fromAssets ? BinaryLoader.SOURCE_ASSETS : BinaryLoader.SOURCE_FILES, dir);
    }

    /** Loads a downloaded icon set of that name; true when it has any icon. */
    public boolean tryLoadIcons(String name) {
        if (name == null) {
            return false;
        }
        load(BinaryLoader.SOURCE_FILES, PathManager.getInstance().getPrivateFilesPath("icons" + File.separator + name) + File.separator);
        return itemCount > 0;
    }

    private void load(byte source, String dir) {
        StyleData[] array = new StyleData[MAX_ICONS + 1];
        int max = 0;
        for (int i = 0; i <= MAX_ICONS; i++) {
            Bitmap bitmap = decode(source, dir + i + ".png");
            if (bitmap == null) {
                if (i > 0) {
                    break;
                }
                continue;
            }
            StyleData style = new StyleData();
            style.bitmap = bitmap;
            array[i] = style;
            max = i;
        }
        StyleData[] trimmed = new StyleData[max + 1];
        System.arraycopy(array, 0, trimmed, 0, max + 1);
        set(trimmed, max);
    }

    private void set(StyleData[] array, int max) {
        styles = array;
        items = array;
        count = max;
        itemCount = max;
    }

    private static Bitmap decode(byte source, String path) {
        synchronized (decoded) {
            Bitmap cached = decoded.get(path);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        byte[] bytes = BinaryLoader.readFile(source, path, (byte) 0);
        Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null) {
            synchronized (decoded) {
                decoded.put(path, bitmap);
            }
        }
        return bitmap;
    }

    /** Forgets the decoded images by path; the styles keep theirs. */
    public static void flush() {
        synchronized (decoded) {
            decoded.clear();
        }
    }

    /** Lets go of the set's images. */
    public void clean() {
        styles = null;
        items = null;
        count = 0;
        itemCount = 0;
    }

    /**
     * The chunk of a nine-patch whose stretchable area runs from x left to right and from y top to
     * bottom of a width x height bitmap (clamped into it), with no padding.
     */
    public static byte[] createChunk(int left, int right, int top, int bottom, int width, int height) {
        int x0 = clamp(left, 0, width);
        int x1 = clamp(right, x0, width);
        int y0 = clamp(top, 0, height);
        int y1 = clamp(bottom, y0, height);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * 4 + 4 * 9).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        buffer.put((byte) 2);
        buffer.put((byte) 9);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(x0);
        buffer.putInt(x1);
        buffer.putInt(y0);
        buffer.putInt(y1);
        for (int i = 0; i < 9; i++) {
            buffer.putInt(1);
        }
        return buffer.array();
    }

    public static byte[] buildChunk(int left, int right, int top, int bottom, int width, int height) {
        return createChunk(left, right, top, bottom, width, height);
    }

    public static byte[] buildNinePatchChunk(int left, int right, int top, int bottom, int width, int height) {
        return createChunk(left, right, top, bottom, width, height);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(v, max));
    }
}
