/*
 * Holds a key map's title row layout as a ListConfig, filled in three ways. The constructor copies
 * the title of the current KeyMapSkin instance when there is one. readField then overwrites single
 * fields from tagged binary records. create builds a title from a candidate widget's style for a
 * given width. scale then adjusts the pixel fields in place, and mode and layoutType are assigned
 * together everywhere they are set, so readers may use either.
 */
package com.baidu;

import java.io.UnsupportedEncodingException;

/**
 * The title (alternative) block of a key map, as a candidate list layout: its labels are the
 * list's fixed words, its offset the origin, its margins the padding and its layout type the
 * list's mode (kept as the list's layout type too: readers use both names).
 */
public final class SkinKeyTitle extends ListConfig {
    /**
     * frameIndex and altGroupId come from tags 52 and 7, or in create from the candidate style's
     * normal and pressed style ids.
     */
    public short frameIndex;
    public short altGroupId;
    /**
     * Columns come from tag 14, or are fixed to 5 or 8 by create; they stay 0 when neither sets
     * them.
     */
    public int columns;
    public int rows;

    /**
     * Set from tag 56 and carried along by the copy constructor; nothing else in this class reads
     * it.
     */
    public int extraFlags;

    public SkinKeyTitle() {
        // Fresh arrays are filled element by element, so scale, which multiplies in place, never
        // alters the shared instance's values. The word arrays below are shared by reference
        // instead.
        this.cellSize = new int[2];
        this.origin = new int[2];
        this.padding = new int[4];
        this.primaryWords = null;
        this.secondaryWords = null;
        this.columns = 0;
        this.rows = 0;
        this.extraFlags = 0;
        if (KeyMapSkin.sInstance == null || KeyMapSkin.sInstance.keyTitle == null) {
            return;
        }
        final SkinKeyTitle keyTitle = KeyMapSkin.sInstance.keyTitle;
        this.groupId = keyTitle.groupId;
        this.frameIndex = keyTitle.frameIndex;
        this.altGroupId = keyTitle.altGroupId;
        // A null source array leaves this copy's zero values.
        if (keyTitle.cellSize != null) {
            this.cellSize[0] = keyTitle.cellSize[0];
            this.cellSize[1] = keyTitle.cellSize[1];
        }
        if (keyTitle.origin != null) {
            this.origin[0] = keyTitle.origin[0];
            this.origin[1] = keyTitle.origin[1];
        }
        this.primaryWords = keyTitle.primaryWords;
        this.secondaryWords = keyTitle.secondaryWords;
        this.columns = keyTitle.columns;
        this.rows = keyTitle.rows;
        this.extraFlags = keyTitle.extraFlags;
        if (keyTitle.padding != null) {
            this.padding[0] = keyTitle.padding[0];
            this.padding[1] = keyTitle.padding[1];
            this.padding[2] = keyTitle.padding[2];
            this.padding[3] = keyTitle.padding[3];
        }
        this.mode = keyTitle.mode;
        this.layoutType = keyTitle.layoutType;
    }

    @Override
    public final void scale(float scaleX, float scaleY, final int shiftX) {
        // A zero or negative factor is treated as 1, which leaves that axis unchanged.
        if (scaleX <= 0.0f) {
            scaleX = 1.0f;
        }
        if (scaleY <= 0.0f) {
            scaleY = 1.0f;
        }
        final int[] offset = this.origin;
        // Compound assignment on an int truncates the result. An origin x of 10 with scaleX 1.5
        // and shiftX 4 becomes 15, then 19; only x is shifted.
        offset[0] *= scaleX;
        offset[0] += shiftX;
        offset[1] *= scaleY;
        final int[] cellSize = this.cellSize;
        cellSize[0] *= scaleX;
        cellSize[1] *= scaleY;
        // Padding slots 0 and 2 scale with the horizontal factor, slots 1 and 3 with the vertical
        // one.
        final int[] margins = this.padding;
        margins[0] *= scaleX;
        margins[1] *= scaleY;
        margins[2] *= scaleX;
        margins[3] *= scaleY;
    }

    @Override
    public final void readField(final int tag, final byte[] data, final int length) {
        switch (tag) {
            case 6: {
                this.groupId = (short)bytesToInt(data, length);
                break;
            }
            case 52: {
                this.frameIndex = (short)bytesToInt(data, length);
                break;
            }
            case 7: {
                this.altGroupId = (short)bytesToInt(data, length);
                break;
            }
            case 42: {
                // The array reference is replaced by whatever bytesToInts returns for four values
                // rather than filled in place.
                this.padding = bytesToInts(data, length, 4);
                break;
            }
            case 10: {
                this.cellSize = bytesToInts(data, length, 2);
                break;
            }
            case 11: {
                this.origin = bytesToInts(data, length, 2);
                break;
            }
            case 13: {
                String text = "";
                // If the decoding exception is caught, the text stays empty and splitValues yields
                // an empty list, not null.
                try {
                    text = new String(data, 0, length, "utf-8");
                }
                catch (UnsupportedEncodingException ex) {}
                this.primaryWords = splitValues(text);
                break;
            }
            case 46: {
                String text = "";
                try {
                    text = new String(data, 0, length, "utf-8");
                }
                catch (UnsupportedEncodingException ex2) {}
                this.secondaryWords = splitValues(text);
                break;
            }
            case 14: {
                this.columns = bytesToInt(data, length);
                break;
            }
            case 15: {
                this.rows = bytesToInt(data, length);
                break;
            }
            case 56: {
                this.extraFlags = bytesToInt(data, length);
                break;
            }
            case 4: {
                this.mode = (byte)bytesToInt(data, length);
                // Layout type 3 is handled as type 2
                if (this.mode == 3) {
                    this.mode = 2;
                }
                this.layoutType = this.mode;
                break;
            }
        }
    }

    /** The comma-separated values of a label list; an empty text gives no labels. */
    private static String[] splitValues(final String text) {
        return text.isEmpty() ? new String[0] : text.split(",");
    }

    /**
     * Starts from a copy of the current title, when there is one, and then lets the candidate
     * style's ids override it. Only the vertical paddings are set here; the horizontal ones keep
     * their copied or zero values.
     */
    public static final SkinKeyTitle create(final WidgetNode candidate, final int width, final float height, final byte layoutType) {
        final SkinKeyTitle key_title_tile = new SkinKeyTitle();
        if (candidate != null && candidate.style != null) {
            final StyleRef.Layout itemStyle = candidate.style.getLayout();
            if (itemStyle != null) {
                key_title_tile.groupId = itemStyle.backgroundStyleId;
                key_title_tile.frameIndex = itemStyle.normalStyleId;
                key_title_tile.altGroupId = itemStyle.pressedStyleId;
            }
        }
        final int[] margins = key_title_tile.padding;
        margins[1] = ImeEnv.paddingDp;
        margins[3] = margins[1];
        if (SkinManager.getInstance().isPortrait()) {
            // The cell width is an integer division. A portrait width of 1080 gives 5 cells of
            // 216, and a landscape width of 1925 gives 8 cells of 240, dropping the remainder.
            key_title_tile.columns = 5;
        } else {
            key_title_tile.columns = 8;
        }
        final int[] cellSize = key_title_tile.cellSize;
        cellSize[0] = width / key_title_tile.columns;
        // The height is truncated before the padding is added, so 40.7 with a padding of 6 gives
        // 46.
        cellSize[1] = (int)height + ImeEnv.paddingDp;
        key_title_tile.mode = layoutType;
        key_title_tile.layoutType = layoutType;
        return key_title_tile;
    }
}
