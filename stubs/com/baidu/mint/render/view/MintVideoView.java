// Stand-in for the card renderer's video view (not available): a VideoView that can also play
// without sound (silent play, as cards start on their own).
package com.baidu.mint.render.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MintVideoView extends VideoView {
    private boolean silent;
    private MediaPlayer player;

    public MintVideoView(Context context) {
        this(context, null);
    }

    public MintVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                applyVolume();
            }
        });
    }

    /** Starts playing, without sound when silent is true. */
    public void play(boolean silent) {
        this.silent = silent;
        applyVolume();
        start();
    }

    public boolean isSilentPlaying() {
        return silent && isPlaying();
    }

    private void applyVolume() {
        if (player != null) {
            float v = silent ? 0f : 1f;
            try {
                player.setVolume(v, v);
            } catch (IllegalStateException ignored) {
            }
        }
    }
}
