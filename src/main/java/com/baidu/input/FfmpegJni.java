/*
 * Static native bindings into the imeffmpeg library that take output paths, sizes, quality, frame
 * rates and Bitmap frames. The class initializer loads the library before any native method can
 * run.
 */
package com.baidu.input;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.SoPathHolder;

import java.io.File;

public class FfmpegJni {
    static {
        // Prefers libimeffmpeg.so in the SoPathHolder directory when that path is set and the file
        // exists. Otherwise it falls back to the standard library lookup by name.
        if (!TextUtils.isEmpty(SoPathHolder.getSoPath())) {
            File file = new File(SoPathHolder.getSoPath(), "libimeffmpeg.so");
            if (file.exists()) {
                System.load(file.getAbsolutePath());
            } else {
                System.loadLibrary("imeffmpeg");
            }
        } else {
            System.loadLibrary("imeffmpeg");
        }
    }

    public static native int muxingStart(String[] paths, int width, int height, int quality, int frameRate);

    public static native int muxingAddFrame(int index, Bitmap frame);

    public static native int muxingFinish();

    public static native int mux(String[] paths);

    public static native int encoderStart(String path, int width, int height, int quality, int frameRate);

    public static native int encoderAddFrame(Bitmap frame, int index);

    public static native int encoderFinish();

    public static native int run(String[] args);
}
