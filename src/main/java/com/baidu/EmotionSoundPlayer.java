/*
 * Plays the sound clips of one material through MediaPlayer instances keyed by player id and sound
 * id, keeping prepared players in an LruCache whose eviction listener releases them. play() looks
 * up the sound's cached file path; it either starts async preparation of a new player, tracked in
 * loadingPlayers so that repeat calls are ignored, or applies an action to a cached player.
 * pauseAll(), resume() and release() set the shared paused and released flags, which play() and
 * the prepare callback check before starting any sound.
 */
package com.baidu;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.baidu.input.emojis.material.ARMaterial;
import com.baidu.input.ime.aremotion.LruCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Emotion 素材的音频播放
 */
public class EmotionSoundPlayer {

    private ARMaterial material;

    private boolean released;

    /**
     * Holds keys whose players are still preparing; a key stays here until onPrepared runs.
     */
    private List<SoundKey> loadingPlayers;

    private List<Integer> pendingIds;

    private LruCache<SoundKey, MediaPlayer> playerCache;

    private boolean paused;

    /**
     * 构造新实例
     *
     * @param m 所属素材
     */
    public EmotionSoundPlayer(ARMaterial m, boolean paused) {
        material = m;
        this.paused = paused;
        loadingPlayers = new ArrayList<>();
        pendingIds = new ArrayList<>();
        // The listener releases any player pushed out of the cache, so a key whose player was
        // evicted gets a fresh player on its next play().
        playerCache = new LruCache<>(3, new LruCache.OnEvictListener<SoundKey, MediaPlayer>() {
            @Override
            public void onEvict(Map.Entry<SoundKey, MediaPlayer> eldest) {
                MediaPlayer p = eldest.getValue();
                p.release();
            }
        });
    }

    /**
     * For a cached player, action 1 restarts from the beginning, 2 starts only if not playing, 3
     * pauses and rewinds, and any other value does nothing; a new player is started once prepared,
     * whatever the action.
     */
    public void play(final String playerId, final int soundId, final boolean loop, int action) {
        if(released || paused) {
            return;
        }
        // A null or empty path means the sound has no cached file, so nothing is played.
        String soundPath = getSoundPath(soundId);
        if (TextUtils.isEmpty(soundPath)) {
            return;
        }
        final SoundKey soundKey = new SoundKey(playerId, soundId);
        MediaPlayer player = playerCache.get(soundKey);
        try {
            if (null == player) {
                // Stopping a sound that has no player needs no work, so no player is created for
                // action 3.
                if(action == 3) {
                    return;
                }
                if (loadingPlayers.contains(soundKey)) {
                    return;
                }
                player = new MediaPlayer();
                try {
                    player.setDataSource(soundPath);
                } catch (IOException e) {
                    player.release();
                    // The rethrown IOException is caught below and only printed, so a bad path
                    // ends the call without playing.
                    throw e;
                }
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // A player still preparing when release() ran was not in the cache yet, so
                        // it is released here instead.
                        if(released) {
                            mp.release();
                            return;
                        }
                        // The player is cached before the paused check, so a later play() after
                        // resume() can start it without preparing again.
                        playerCache.put(soundKey, mp);
                        loadingPlayers.remove(soundKey);
                        if(paused) {
                            return;
                        }
                        mp.start();
                        MaterialCache.getInstance().recordUsage(soundId);
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // loop is fixed by the call that created this player; later play() calls
                        // with another loop value don't change it.
                        if (loop) {
                            mp.seekTo(0);
                            mp.start();
                            MaterialCache.getInstance().recordUsage(soundId);
                        }
                    }
                });
                player.prepareAsync();
                loadingPlayers.add(soundKey);
                return;
            }

            switch (action) {
                case 1: // 从头播放
                    if (player.isPlaying()) {
                        player.seekTo(0);
                    } else {
                        player.seekTo(0);
                        player.start();
                    }
                    MaterialCache.getInstance().recordUsage(soundId);
                    break;
                case 2: // 未播放时开始播放
                    if (!player.isPlaying()) {
                        player.start();
                        MaterialCache.getInstance().recordUsage(soundId);
                    }
                    break;
                case 3: // 停止并回到开头
                    if (player.isPlaying()) {
                        player.pause();
                        player.seekTo(0);
                    }
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        synchronized (this) {
            if(!released) {
                // Each cached player is released but the cache is not emptied; the released flag
                // keeps play() from using them again.
                Set<Map.Entry<SoundKey, MediaPlayer>> entries = playerCache.entrySet();
                for (Map.Entry<SoundKey, MediaPlayer> entry : entries) {
                    MediaPlayer player = entry.getValue();
                    player.release();
                }
                released = true;
            }
        }
    }

    public void pauseAll() {
        synchronized (this) {
            if(!released) {
                Set<Map.Entry<SoundKey, MediaPlayer>> entries = playerCache.entrySet();
                for (Map.Entry<SoundKey, MediaPlayer> entry : entries) {
                    MediaPlayer player = entry.getValue();
                    if(player != null) {
                        player.pause();
                        player.seekTo(0);
                    }
                }
                // Setting paused also stops players that finish preparing after this call from
                // starting.
                paused = true;
            }
        }
    }

    /**
     * Only clears the flag; players stopped by pauseAll() stay stopped until play() is called
     * again.
     */
    public synchronized void resume() {
        if(!released) {
            paused = false;
        }
    }

    public ARMaterial getMaterial() {
        return material;
    }

    private String getSoundPath(int soundId) {
        return MaterialCache.getInstance().getCachedPath(soundId);
    }
}
