package com.baidu;

import android.content.Context;
import android.content.res.Resources;

import java.security.MessageDigest;

/**
 * Small helpers of the service: screen metrics, MD5 names and the start-up import check.
 */
public final class ImeUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private ImeUtils() {
    }

    /** Measures the screen again from the given resources. */
    public static void updateMetrics(Resources resources) {
        if (resources != null) {
            InputCoreManager.initScreen(InputCoreManager.getContext(), resources);
        }
    }

    /** Lower-case hex MD5 of the text, or null when it cannot be computed. */
    public static char[] md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[2 * i] = HEX[(digest[i] >> 4) & 0xF];
                out[2 * i + 1] = HEX[digest[i] & 0xF];
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /** The start-up import may run only once the engine is up. */
    public static void prepareImport(Context context) {
        InputCoreManager.importAllowed = InputCoreManager.inputCore != null;
    }
}
