/*
 * Keeps one MediaPlayer at a time: setDataSource replaces it and wires its callbacks, prepareAsync
 * starts loading, and the prepared flag gates play, seeks and duration. While playing, a
 * main-looper ticker reports the position every 200 ms and ends a ranged play. Error reasons
 * passed to listeners are 1 for a bad path or source, 2 for prepare in a wrong state, 3 for
 * prepare with no player, and 0 for a player error.
 */
package com.baidu;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MessageBus on android.media.MediaPlayer: positions are reported every 200 ms while playing.
 */
public class MessageBusImpl implements MessageBus {
    private final List<NoteStateCallback> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * Set only by the prepared callback and cleared on a new source or release, since MediaPlayer
     * does not accept start, seek and duration calls before preparation.
     */
    private boolean prepared;
    /** End of a range being played (ms), -1 when none. */
    private int rangeEnd = -1;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared || !player.isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            // With playRange(1000, 3000), ticks report 1000, 1200 and so on until one reads 3000
            // or more; then the range is cleared and playback paused, up to one tick late.
            if (rangeEnd >= 0 && position >= rangeEnd) {
                rangeEnd = -1;
                pause();
                return;
            }
            // Math.max avoids dividing by zero; at 2500 ms of a 10000 ms track the fraction is
            // 0.25.
            int duration = Math.max(1, player.getDuration());
            for (NoteStateCallback l : listeners) {
                l.onPlayerPostion(position, position / (float) duration);
            }
            handler.postDelayed(this, 200);
        }
    };

    @Override
    public void addPlayerListener(NoteStateCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void setDataSource(String path) {
        release();
        prepared = false;
        // The player is created before the path check, so after a bad path prepareAsync hits an
        // idle player and reports reason 2, not 3.
        player = new MediaPlayer();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            notifyError(1);
            return;
        }
        try {
            player.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            notifyError(1);
            return;
        }
        player.setOnPreparedListener(mp -> {
            prepared = true;
            for (NoteStateCallback l : listeners) {
                l.onPlayerPrepared(0);
            }
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(ticker);
            for (NoteStateCallback l : listeners) {
                l.onPlayerComplete();
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            int duration = Math.max(1, mp.getDuration());
            for (NoteStateCallback l : listeners) {
                l.onSeekComplete(mp.getCurrentPosition(), mp.getCurrentPosition() / (float) duration);
            }
        });
        // Returning true marks the error handled, so MediaPlayer does not go on to call the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            notifyError(0);
            return true;
        });
    }

    @Override
    public void prepareAsync() {
        if (player == null) {
            notifyError(3);
            return;
        }
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            notifyError(2);
        }
    }

    @Override
    public void play() {
        if (player == null || !prepared) {
            return;
        }
        player.start();
        for (NoteStateCallback l : listeners) {
            l.onPlayerStart();
        }
        // Removing first keeps a single ticker chain when play is called while already playing.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    @Override
    public void playRange(int start, int end) {
        if (player == null || !prepared) {
            return;
        }
        rangeEnd = end;
        player.seekTo(start);
        play();
    }

    @Override
    public void pause() {
        // Listeners hear onPlayerPause and the ticker stops even when nothing was playing.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(ticker);
        for (NoteStateCallback l : listeners) {
            l.onPlayerPause();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public void seekTo(int millisecond) {
        if (player != null && prepared) {
            player.seekTo(millisecond);
        }
    }

    /** The quieter the recording (fewer loud frames), the louder it is played, up to full. */
    @Override
    public void setVolume(int volumeNum) {
        if (player != null) {
            // volumeNum 1 gives 1.0, 2 gives 0.75 and 4 gives 0.625; results never fall below 0.5,
            // and the volume is set before preparation too.
            float volume = volumeNum <= 0 ? 1f : Math.min(1f, 0.5f + 0.5f / volumeNum);
            player.setVolume(volume, volume);
        }
    }

    @Override
    public void release() {
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void notifyError(int reason) {
        for (NoteStateCallback l : listeners) {
            l.onPlayerError(reason);
        }
    }
}
