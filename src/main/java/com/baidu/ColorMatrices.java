package com.baidu;

/**
 * Colour matrices (4x5, for ColorMatrixColorFilter) used to draw skins grey or dimmed for night.
 */
public final class ColorMatrices {
    /** Luminance grey: every channel becomes 0.299 R + 0.587 G + 0.114 B. */
    public static final float[] GRAY = {
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0, 0, 0, 1, 0,
    };

    public static final float[] grayMatrix = GRAY;

    /** Night mode: colours at 60 % brightness, alpha unchanged. */
    public static final float[] NIGHT_MATRIX = {
            0.6f, 0, 0, 0, 0,
            0, 0.6f, 0, 0, 0,
            0, 0, 0.6f, 0, 0,
            0, 0, 0, 1, 0,
    };

    public static final float[] nightModeMatrix = NIGHT_MATRIX;

    private ColorMatrices() {
    }
}
