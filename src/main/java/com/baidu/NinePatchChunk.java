/*
 * Parses a serialized nine-patch chunk into stretch divisions, colors and padding. The bytes are
 * read in native order. A null or zero-flagged chunk yields null. Division counts must be even and
 * non-zero.
 */
package com.baidu;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;
    public Rect padding = new Rect();

    private static void readInts(int[] offsets, ByteBuffer buffer) {
        int len = offsets.length;
        for (int i = 0; i < len; i++) {
            offsets[i] = buffer.getInt();
        }
    }

    /**
     * Divisions come in start and end pairs, so a count of zero or an odd count, such as 3,
     * throws.
     */
    private static void checkDivision(int offset) {
        if (offset == 0 || (offset & 1) != 0) {
            throw new RuntimeException("invalid nine-patch: " + offset);
        }
    }

    public static NinePatchChunk parse(byte[] chunk) {
        if (chunk == null) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        if (buffer.get() == 0) {
            return null;
        }
        NinePatchChunk data = new NinePatchChunk();
        data.xDivs = new int[buffer.get()];
        data.yDivs = new int[buffer.get()];
        data.colors = new int[buffer.get()];

        checkDivision(data.xDivs.length);
        checkDivision(data.yDivs.length);

        // skip 8 bytes
        buffer.getInt();
        buffer.getInt();

        data.padding.left = buffer.getInt();
        data.padding.right = buffer.getInt();
        data.padding.top = buffer.getInt();
        data.padding.bottom = buffer.getInt();

        // skip 4 bytes
        buffer.getInt();

        readInts(data.xDivs, buffer);
        readInts(data.yDivs, buffer);
        readInts(data.colors, buffer);
        return data;
    }
}
