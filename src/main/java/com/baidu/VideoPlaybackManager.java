package com.baidu;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.baidu.mint.render.view.MintVideoView;

/**
 * The videos of the search card row, by card position. Only one plays at a time; the first card's
 * video starts on its own without sound, and when the row stops scrolling the first video fully in
 * view takes over.
 */
public class VideoPlaybackManager {

    private final SparseArray<MintVideoView> videos = new SparseArray<>();
    private int playing = -1;

    public void addVideo(int position, MintVideoView view) {
        videos.put(position, view);
    }

    /** Plays the video with sound. */
    public void play(MintVideoView view, int position) {
        pause();
        playing = position;
        view.play(false);
    }

    /** Starts the video of the position without sound. */
    public void autoPlay(int position) {
        MintVideoView view = videos.get(position);
        if (view != null) {
            pause();
            playing = position;
            view.play(true);
        }
    }

    public void pause() {
        MintVideoView view = playing < 0 ? null : videos.get(playing);
        if (view != null && view.isPlaying()) {
            view.pause();
        }
        playing = -1;
    }

    public void onScrollIdle(RecyclerView recyclerView) {
        Rect visible = new Rect();
        for (int i = 0; i < videos.size(); i++) {
            MintVideoView view = videos.valueAt(i);
            if (view.getParent() != null && view.getLocalVisibleRect(visible)
                    && visible.width() == view.getWidth()) {
                if (videos.keyAt(i) != playing) {
                    autoPlay(videos.keyAt(i));
                }
                return;
            }
        }
        pause();
    }

    public void release() {
        pause();
        videos.clear();
    }
}
