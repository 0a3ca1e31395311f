package com.baidu;

import android.graphics.Bitmap;

/**
 * Told how an AR recording's encoding goes; see EncodeHandlerCallback.
 */
public interface EncodeListener {
    void onEncodeInit();

    void onEncodeFrame(Bitmap bitmap);

    void onEncodeClose(boolean success);

    void onEncodeCancel();
}
