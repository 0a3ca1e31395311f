package com.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

/**
 * Base of the key-press feedback players: a SoundPool with one slot per sound (soundIds) and the
 * vibrator. updateMode decides, per key press, whether a sound (playPending) and a vibration
 * (vibratePending) are due; playKeySound then plays the slot resolveSoundId names. While the
 * ringer is silent (watched by registerReceiver) no key sound is played.
 */
public abstract class AbstractSoundFeedback implements SoundFeedback {
    private static volatile boolean ringerSilent;
    private static BroadcastReceiver ringerReceiver;

    protected boolean playPending;
    protected boolean vibratePending;
    protected float volume = 0.5f;
    protected int vibrateDuration;
    protected int mode;
    protected Vibrator vibrator;
    protected SoundPool soundPool;
    protected int[] soundIds;
    protected int lastSoundId = -1;

    /** Starts following the ringer mode; silent and vibrate-only modes mute the key sounds. */
    public static synchronized void registerReceiver() {
        final Context context = InputCoreManager.getApplication();
        if (context == null || ringerReceiver != null) {
            return;
        }
        ringerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updateRinger(c);
            }
        };
        context.registerReceiver(ringerReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
        updateRinger(context);
    }

    public static synchronized void unregisterReceiver() {
        Context context = InputCoreManager.getApplication();
        if (context == null || ringerReceiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(ringerReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered any more.
        }
        ringerReceiver = null;
        ringerSilent = false;
    }

    private static void updateRinger(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ringerSilent = am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    @Override
    public void playKeySound(Context context, int keyType) {
        if (playPending) {
            playPending = false;
            int slot = resolveSoundId();
            if (!ringerSilent && soundPool != null && soundIds != null && slot >= 0 && slot < soundIds.length
                    && soundIds[slot] > 0) {
                soundPool.play(soundIds[slot], volume, volume, 1, 0, 1f);
            }
        }
        if (vibratePending) {
            vibratePending = false;
            if (vibrator != null && vibrateDuration > 0) {
                vibrator.vibrate(vibrateDuration);
            }
        }
    }

    /** Plays the default sound once at the given volume (0 to 1), as a preview. */
    @Override
    public void playWithVolume(Context context, float vol) {
        if (soundPool == null) {
            updateReceivers(context, true);
        }
        int slot = getDefaultSoundId();
        if (soundPool != null && soundIds != null && slot >= 0 && slot < soundIds.length && soundIds[slot] > 0) {
            soundPool.play(soundIds[slot], vol, vol, 1, 0, 1f);
        }
    }

    /** Sets the key sound volume and lets the user hear it. */
    public void applyVolume(Context context, float vol) {
        volume = vol;
        playWithVolume(context, vol);
    }

    /** Gets the pool, the sound slots and the vibrator ready for the current settings. */
    @Override
    public void updateReceivers(Context context, boolean flag) {
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setLegacyStreamType(getStreamType()).build())
                    .build();
        }
        int count = getSoundCount();
        if (soundIds == null || soundIds.length != count) {
            soundIds = new int[count];
            loadSounds(context);
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 10 ms of vibration per strength step, as the settings slider previews it.
        vibrateDuration = ImeSettings.vibrateStrength * 10;
        refreshSettings();
        volume = ImeSettings.volumeLevel * 0.1f;
    }

    @Override
    public void updateMode(int mode) {
        this.mode = mode;
        playPending = ImeSettings.soundOn && ImeSettings.volumeLevel > 0 && soundPool != null && soundIds != null;
        vibratePending = (ImeSettings.vibrateOn && ImeSettings.vibrateStrength > 0 && vibrator != null)
                || ImeSettings.vibrateAlways;
    }

    /** The sound slot for the key just pressed. */
    @Override
    public int resolveSoundId() {
        lastSoundId = getSoundIndex();
        return lastSoundId;
    }

    @Override
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundIds = null;
        vibrator = null;
    }

    /** Re-reads the volume level from the settings. */
    public void refreshSettings() {
        volume = ImeSettings.volumeLevel * 0.1f;
    }

    /** How many sound slots the player keeps. */
    public byte getSoundCount() {
        return 1;
    }

    /** Loads the player's sounds into soundIds; slot 0 is the default sound. */
    public void loadSounds(Context context) {
        if (soundIds != null && soundIds.length > 0) {
            soundIds[0] = -1;
        }
    }

    /** Loads the sound of one slot again after the skin changed it. */
    public void reloadSound(Context context, int keyType, int keyIndex) {
        loadSounds(context);
    }

    /** The slot of the current key's sound. */
    protected int getSoundIndex() {
        return 0;
    }

    /** Which kind of player this is, as SoundPlayerFactory numbers them. */
    public int getSoundType() {
        return 0;
    }

    public int getDefaultSoundId() {
        return 0;
    }

    protected int getStreamType() {
        return AudioManager.STREAM_SYSTEM;
    }

    @Override
    public int getKeySound(int mode) {
        return 0;
    }

    @Override
    public int getVibrateMode(int keyType) {
        return 0;
    }

    @Override
    public int loadSound(String path, SoundPool.OnLoadCompleteListener listener) {
        if (soundPool == null || path == null) {
            return 0;
        }
        soundPool.setOnLoadCompleteListener(listener);
        return soundPool.load(path, 1);
    }

    @Override
    public void unloadSound(int id) {
        if (soundPool != null) {
            soundPool.unload(id);
        }
    }

    @Override
    public int playSound(int id) {
        return soundPool == null ? 0 : soundPool.play(id, volume, volume, 1, 0, 1f);
    }

    @Override
    public void pauseAll() {
        if (soundPool != null) {
            soundPool.autoPause();
        }
    }
}
