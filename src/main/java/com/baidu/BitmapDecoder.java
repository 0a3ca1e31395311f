/*
 * Defines a contract for decoding a file into an upload response, reported through a callback that
 * receives either the result or an error code and message, alongside init, cancel, release and
 * close hooks.
 */
package com.baidu;

import android.graphics.Bitmap;

import java.io.File;

public interface BitmapDecoder {

    interface DecodeCallback {
        void onDecoded(ArUploadResponse arUploadResponse);
        void onError(int errorCode, String errorMessage);
    }

    void init(int emojiType);

    void decodeFile(File file, DecodeCallback decodeCallback);

    void cancel();

    void handleBitmap(Bitmap bitmap);

    void release();

    void close();
}
