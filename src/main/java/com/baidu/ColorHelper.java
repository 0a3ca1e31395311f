/*
 * Colour arithmetic on packed ARGB ints: source-over blending of two colours, alpha replacement,
 * and conversion to CIE XYZ for relative luminance. getLuminance writes its XYZ result into one
 * reused three-element buffer per thread.
 */
package com.baidu;

import android.graphics.Color;

public final class ColorHelper {
    /**
     * Per-thread scratch array for getLuminance, so each call avoids allocating a new one.
     */
    private static final ThreadLocal<double[]> xyzCache = new ThreadLocal<>();

    public ColorHelper() {
    }

    /**
     * Composites src over out with integer math, e.g. white src at alpha 128 over opaque red gives
     * alpha 255, red 255 and green (255*255*128)/(255*255) = 128.
     */
    public static int blendColors(int src, int out) {
        int outAlpha = Color.alpha(out);
        int srcAlpha = Color.alpha(src);
        int blendAlpha = blendAlpha(srcAlpha, outAlpha);
        int r = blendChannel(Color.red(src), srcAlpha, Color.red(out), outAlpha, blendAlpha);
        int g = blendChannel(Color.green(src), srcAlpha, Color.green(out), outAlpha, blendAlpha);
        int b = blendChannel(Color.blue(src), srcAlpha, Color.blue(out), outAlpha, blendAlpha);
        return Color.argb(blendAlpha, r, g, b);
    }

    private static int blendAlpha(int srcAlpha, int outAlpha) {
        // Combined coverage is one minus the product of both transparencies; two alphas of 128
        // give 255 - 127*127/255 = 255 - 63 = 192.
        return 255 - (255 - outAlpha) * (255 - srcAlpha) / 255;
    }

    private static int blendChannel(int srcChannel, int srcAlpha, int outChannel, int outAlpha, int blendAlpha) {
        // Weights each channel by its alpha and divides by the combined alpha; returning 0 when
        // both inputs are fully transparent avoids dividing by zero.
        return blendAlpha == 0 ? 0 : (255 * srcChannel * srcAlpha + outChannel * outAlpha * (255 - srcAlpha)) / (blendAlpha * 255);
    }

    public static double getLuminance(int color) {
        double[] result = getXyzBuffer();
        colorToXyz(color, result);
        // Y of XYZ scaled back to 0..1, so white gives 1.0 and black 0.0.
        return result[1] / 100.0D;
    }

    public static int withAlpha(int color, int alpha) {
        if (alpha >= 0 && alpha <= 255) {
            // Keeps the low 24 RGB bits and puts alpha in the top byte, e.g. 0xFF112233 with alpha
            // 128 gives 0x80112233.
            return color & 16777215 | alpha << 24;
        } else {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
    }

    public static void colorToXyz(int color, double[] result) {
        rgbToXyz(Color.red(color), Color.green(color), Color.blue(color), result);
    }

    public static void rgbToXyz(int r, int g, int b, double[] result) {
        if (result.length != 3) {
            throw new IllegalArgumentException("outXyz must have a length of 3.");
        } else {
            // Linearises each sRGB channel: values under 0.04045 are divided by 12.92 and the rest
            // use the 2.4 power curve, so 255 maps to 1.0.
            double sr = (double) r / 255.0D;
            sr = sr < 0.04045D ? sr / 12.92D : Math.pow((sr + 0.055D) / 1.055D, 2.4D);
            double sg = (double) g / 255.0D;
            sg = sg < 0.04045D ? sg / 12.92D : Math.pow((sg + 0.055D) / 1.055D, 2.4D);
            double sb = (double) b / 255.0D;
            sb = sb < 0.04045D ? sb / 12.92D : Math.pow((sb + 0.055D) / 1.055D, 2.4D);
            // Linear RGB to XYZ, scaled so that white yields Y = 100.
            result[0] = 100.0D * (0.4124D * sr + 0.3576D * sg + 0.1805D * sb);
            result[1] = 100.0D * (0.2126D * sr + 0.7152D * sg + 0.0722D * sb);
            result[2] = 100.0D * (0.0193D * sr + 0.1192D * sg + 0.9505D * sb);
        }
    }

    private static double[] getXyzBuffer() {
        double[] result = xyzCache.get();
        if (result == null) {
            result = new double[3];
            xyzCache.set(result);
        }

        return result;
    }
}
