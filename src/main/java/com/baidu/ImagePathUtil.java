package com.baidu;

/**
 * Which icon folder of the assets serves a density, and how much its icons are scaled to fit.
 * Folders are made for 1, 1.5, 2 and 3 (DensityUtils.iconDirFor); pad icons for the next bucket up.
 */
public final class ImagePathUtil {
    private ImagePathUtil() {
    }

    /** The density the icons of the folder for this density were made for. */
    private static float bucketDensity(float density) {
        if (density <= 1.0f) {
            return 1.0f;
        } else if (density <= 1.5f) {
            return 1.5f;
        } else if (density <= 2.0f) {
            return 2.0f;
        }
        return 3.0f;
    }

    private static float padDensity(float density, boolean pad) {
        return pad ? Math.min(density * 1.5f, 3.0f) : density;
    }

    public static String prefixFor(float scale) {
        return DensityUtils.iconDirFor(scale);
    }

    public static String prefixForDensity(float density, boolean pad) {
        return DensityUtils.iconDirFor(padDensity(density, pad));
    }

    /** Scale from the folder's icons to this density: 2.75 takes the 3.0 icons at 0.9167. */
    public static float scaleFor(float density, boolean pad) {
        float wanted = density;
        float made = bucketDensity(padDensity(density, pad));
        return made == wanted ? 1.0f : wanted / made;
    }
}
