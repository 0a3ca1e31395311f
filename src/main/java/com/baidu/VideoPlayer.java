package com.baidu;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * Plays a recorded AR video on a surface with its sound from a separate audio file (the original
 * or the voice-changed one): two MediaPlayers started and paused together.
 */
public class VideoPlayer {
    /** Told when playback starts, pauses and when both players are released. */
    public interface VideoPlayerListener {
        void onStart();

        void onPause();

        void onRelease(MediaPlayer videoPlayer, MediaPlayer audioPlayer);
    }

    private final MediaPlayer video = new MediaPlayer();
    private MediaPlayer audio = new MediaPlayer();
    private VideoPlayerListener listener;
    private boolean looping;
    private float volumeLeft = 1f;
    private float volumeRight = 1f;

    public void setListener(VideoPlayerListener l) {
        listener = l;
    }

    public void setSurface(Surface surface) {
        video.setSurface(surface);
    }

    public void setDataSource(String videoPath, String audioPath) throws IOException {
        video.setDataSource(videoPath);
        video.setVolume(0f, 0f);
        if (audioPath != null) {
            audio.setDataSource(audioPath);
        }
    }

    public void setLooping(boolean loop) {
        looping = loop;
        video.setLooping(loop);
        audio.setLooping(loop);
    }

    public void prepare() throws IOException {
        video.prepare();
        audio.prepare();
    }

    public void start() {
        video.start();
        audio.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    public void pause() {
        if (video.isPlaying()) {
            video.pause();
        }
        if (audio.isPlaying()) {
            audio.pause();
        }
        if (listener != null) {
            listener.onPause();
        }
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    public void setVolume(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
        audio.setVolume(left, right);
    }

    /** Swaps the sound for another audio file, restarting both from the beginning. */
    public void changeAudio(String audioPath) throws IOException {
        boolean playing = video.isPlaying();
        audio.release();
        audio = new MediaPlayer();
        audio.setDataSource(audioPath);
        audio.setLooping(looping);
        audio.setVolume(volumeLeft, volumeRight);
        audio.prepare();
        video.seekTo(0);
        if (playing) {
            audio.start();
        }
    }

    public void release() {
        if (listener != null) {
            listener.onRelease(video, audio);
        } else {
            video.release();
            audio.release();
        }
    }
}
