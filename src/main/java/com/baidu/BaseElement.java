package com.baidu;

import android.graphics.Color;

/**
 * An element of a skin description file. The loader hands each field to parseEntry as its id and
 * value; values are text: numbers in decimal (or 0x hex), lists separated by commas, colours as
 * #AARRGGBB, #RRGGBB or r,g,b[,a].
 */
public abstract class BaseElement {
    protected RenderContext renderContext;

    public final void parseEntry(int id, byte[] data, int len) {
        readField(id, data, len);
    }

    /** Reads one field of the element; unknown ids are ignored. */
    public void readField(int id, byte[] data, int len) {
    }

    public void attachContext(RenderContext context) {
        this.renderContext = context;
    }

    /** Enabled while the renderer it is attached to is active. */
    public boolean isEnabled() {
        return renderContext != null && renderContext.isActive();
    }

    private static String text(byte[] data, int len) {
        return new String(data, 0, Math.max(0, Math.min(len, data.length))).trim();
    }

    private static int toInt(String value) {
        value = value.trim();
        if (value.isEmpty()) {
            return 0;
        }
        try {
            if (value.startsWith("0x") || value.startsWith("0X")) {
                return (int) Long.parseLong(value.substring(2), 16);
            }
            return (int) Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The number in the first len bytes (0 when there is none). */
    protected static int bytesToInt(byte[] data, int len) {
        return toInt(text(data, len));
    }

    /** count numbers separated by commas; missing ones are 0. */
    protected static int[] bytesToInts(byte[] data, int len, int count) {
        String[] parts = text(data, len).split(",");
        int[] values = new int[count];
        for (int i = 0; i < count && i < parts.length; i++) {
            values[i] = toInt(parts[i]);
        }
        return values;
    }

    protected static int[] parseIndexArray(byte[] data, int len, int count) {
        return bytesToInts(data, len, count);
    }

    /** count decimal numbers separated by commas; missing ones are 0. */
    protected static float[] parseValues(byte[] data, int len, int count) {
        String[] parts = text(data, len).split(",");
        float[] values = new float[count];
        for (int i = 0; i < count && i < parts.length; i++) {
            try {
                values[i] = Float.parseFloat(parts[i].trim());
            } catch (NumberFormatException e) {
                values[i] = 0f;
            }
        }
        return values;
    }

    protected static int parseColor(byte[] data, int len) {
        String value = text(data, len);
        if (value.startsWith("#")) {
            try {
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
        if (value.contains(",")) {
            int[] c = bytesToInts(data, len, 4);
            int alpha = value.split(",").length > 3 ? c[3] : 255;
            return Color.argb(alpha, c[0], c[1], c[2]);
        }
        return toInt(value);
    }
}
