/*
 * Casts the given object to a PlaybackState and returns its extras bundle.
 */
package com.baidu;

import android.media.session.PlaybackState;
import android.os.Bundle;

public class PlaybackStateExtras {
    public static Bundle getExtras(Object playbackState) {
        return ((PlaybackState) playbackState).getExtras();
    }
}
