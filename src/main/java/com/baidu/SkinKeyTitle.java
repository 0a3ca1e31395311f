package com.baidu;

import java.io.UnsupportedEncodingException;

public final class SkinKeyTitle extends BaseElement {
    public String[] labels;
    public String[] altLabels;
    public short groupId;
    public short frameIndex;
    public short altGroupId;
    public int[] cellSize;
    public int[] offset;
    public int[] margins;
    public int columns;
    public int rows;

    public int extraFlags;
    public byte layoutType;

    public SkinKeyTitle() {
        // Each title gets its own size arrays, and the base values are copied into them, so
        // scale() never changes the base title. The label arrays are shared by reference. Without
        // a base, sizes are 0 and labels null.
        this.cellSize = new int[2];
        this.offset = new int[2];
        this.margins = new int[4];
        this.labels = null;
        this.altLabels = null;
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
        if (keyTitle.cellSize != null) {
            this.cellSize[0] = keyTitle.cellSize[0];
            this.cellSize[1] = keyTitle.cellSize[1];
        }
        if (keyTitle.offset != null) {
            this.offset[0] = keyTitle.offset[0];
            this.offset[1] = keyTitle.offset[1];
        }
        this.labels = keyTitle.labels;
        this.altLabels = keyTitle.altLabels;
        this.columns = keyTitle.columns;
        this.rows = keyTitle.rows;
        this.extraFlags = keyTitle.extraFlags;
        if (keyTitle.margins != null) {
            this.margins[0] = keyTitle.margins[0];
            this.margins[1] = keyTitle.margins[1];
            this.margins[2] = keyTitle.margins[2];
            this.margins[3] = keyTitle.margins[3];
        }
        this.layoutType = keyTitle.layoutType;
    }

    public final void scale(float scaleX, float scaleY, final int shiftX) {
        // Non-positive factors count as 1. Results truncate to int, so 101 * 1.5 gives 151.
        if (scaleX <= 0.0f) {
            scaleX = 1.0f;
        }
        if (scaleY <= 0.0f) {
            scaleY = 1.0f;
        }
        final int[] offset = this.offset;
        offset[0] *= scaleX;
        // The shift is added after scaling and moves only the horizontal offset.
        offset[0] += shiftX;
        offset[1] *= scaleY;
        final int[] cellSize = this.cellSize;
        cellSize[0] *= scaleX;
        cellSize[1] *= scaleY;
        final int[] margins = this.margins;
        // Margins 0 and 2 are horizontal and scale by scaleX. Margins 1 and 3 are vertical and
        // scale by scaleY.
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
                // Replaces the array copied in the constructor, so scale() works on the parsed
                // values.
                this.margins = bytesToInts(data, length, 4);
                break;
            }
            case 10: {
                this.cellSize = bytesToInts(data, length, 2);
                break;
            }
            case 11: {
                this.offset = bytesToInts(data, length, 2);
                break;
            }
            case 13: {
                String text = "";
                try {
                    // UTF-8 is always supported on the Java platform. If decoding failed anyway,
                    // the labels would come from an empty string.
                    text = new String(data, 0, length, "utf-8");
                }
                catch (UnsupportedEncodingException ex) {}
                this.labels = splitValues(text);
                break;
            }
            case 46: {
                String text = "";
                try {
                    text = new String(data, 0, length, "utf-8");
                }
                catch (UnsupportedEncodingException ex2) {}
                this.altLabels = splitValues(text);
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
                this.layoutType = (byte)bytesToInt(data, length);
                // Layout type 3 is handled as type 2
                if (this.layoutType == 3) {
                    this.layoutType = 2;
                    break;
                }
                break;
            }
        }
    }

    /** The comma-separated values of a label list; an empty text gives no labels. */
    private static String[] splitValues(final String text) {
        return text.isEmpty() ? new String[0] : text.split(",");
    }

    /**
     * Item style ids come from the candidate when present. Layout type is stored as given, so 3
     * stays 3 here.
     */
    public static final SkinKeyTitle create(final SkinCandidate candidate, final int width, final float height, final byte layoutType) {
        final SkinKeyTitle key_title_tile = new SkinKeyTitle();
        if (candidate != null && candidate.style != null) {
            final SkinItemStyle itemStyle = candidate.style.getItemStyle();
            if (itemStyle != null) {
                key_title_tile.groupId = itemStyle.groupId;
                key_title_tile.frameIndex = itemStyle.frameIndex;
                key_title_tile.altGroupId = itemStyle.altGroupId;
            }
        }
        final int[] margins = key_title_tile.margins;
        margins[1] = ScaleUtils.titlePadding;
        margins[3] = margins[1];
        if (SkinManager.getInstance().isPortrait()) {
            // 5 columns in portrait and 8 in landscape. For example, width 1080 gives 216 px cells
            // in portrait.
            key_title_tile.columns = 5;
        } else {
            key_title_tile.columns = 8;
        }
        final int[] cellSize = key_title_tile.cellSize;
        cellSize[0] = width / key_title_tile.columns;
        // Cell height is the truncated height plus title padding, which also pads the top and
        // bottom.
        cellSize[1] = (int)height + ScaleUtils.titlePadding;
        key_title_tile.layoutType = layoutType;
        return key_title_tile;
    }
}
