/*
 * Key feedback player that, in most modes, plays platform sound effects through AudioManager and
 * vibrates through the keymap manager's vibrate view. In trial mode 4 it defers to the superclass
 * SoundPool playback, using skin sound indices. updateMode sets one-shot play and vibrate flags,
 * and playKeySound consumes them. updateReceivers refreshes the volume and creates or drops the
 * AudioManager. loadSounds and reloadSound fill soundIds so that slot n holds skin sound n-1, with
 * slot 0 meaning no sound.
 */
package com.baidu;

import android.content.Context;
import android.media.AudioManager;

import com.baidu.util.MiVibrateUtil;

import java.util.ArrayList;

public class SystemSoundPlayer extends AbstractSoundFeedback {
    /**
     * Static, so every SystemSoundPlayer instance shares it; null means sound effects are
     * currently off.
     */
    private static AudioManager audioManager;

    /**
     * Set by resolveSoundId and decides which playback path playKeySound takes.
     */
    private boolean useSuperPlayer = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void playKeySound(Context context, int keyType) {
        if (useSuperPlayer) {
            super.playKeySound(context, keyType);
        } else {
            // Only effect types 5 to 8 are played, the same range getKeySound and getVibrateMode
            // return.
            if (keyType < 5) {
                return;
            }
            if (keyType >= 9) {
                return;
            }
            // Each flag is cleared before acting, so one updateMode call yields at most one sound
            // and one vibration.
            if (playPending) {
                playPending = false;
                if (audioManager != null) {
                    // The key type is passed as the AudioManager effect type, at the volume set in
                    // updateReceivers.
                    audioManager.playSoundEffect(keyType, volume);
                }
            }
            if (vibratePending) {
                vibratePending = false;
                if (InputCoreManager.imeService != null && InputCoreManager.imeService.getKeymapViewManager() != null) {
                    MiVibrateUtil.vibrate(InputCoreManager.imeService.getKeymapViewManager().getVibrateView(), vibrateDuration);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void playWithVolume(Context context, float volume) {
        // Creates and loads the effects on first use, then plays effect 5 at the given volume
        // without checking soundOn.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.loadSoundEffects();
        }
        audioManager.playSoundEffect(5, volume);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateReceivers(Context context, boolean flag) {
        super.updateReceivers(context, flag);

        // Refreshes the volume first so the check below sees the current preference.
        refreshSettings();
        if (ImeSettings.soundOn && (ImeSettings.volumeLevel > 0)) {
            if (audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.loadSoundEffects();
            }
            // Each volume step is a tenth; level 5 plays at 0.5.
            volume = ImeSettings.volumeLevel * 0.1f;
        } else {
            // Dropping the manager makes the default branch of updateMode set playPending to
            // false.
            audioManager = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateMode(int mode) {
        this.mode = mode;
        // Vibration is pending outside modes 4 and 5 when it is enabled with a positive strength
        // and a vibrator, or when vibrateAlways is set.
        vibratePending = (mode != 4) && (mode != 5)
                && (ImeSettings.vibrateOn && (ImeSettings.vibrateStrength > 0) && (vibrator
                != null) || ImeSettings.vibrateAlways);

        // Mode 4 can play only under trial, through the SoundPool; mode 5 never plays; the other
        // modes need an AudioManager.
        switch (mode) {
        case 4:
            if (AppContext.isTrialEnabled()) {
                playPending = ImeSettings.soundOn && (ImeSettings.volumeLevel > 0)
                        && (soundPool != null) && (soundIds != null);
            } else {
                playPending = false;
            }
            break;
        case 5:
            playPending = false;
            break;
        default:
            playPending = ImeSettings.soundOn && (ImeSettings.volumeLevel > 0)
                    && (audioManager != null);
            break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int resolveSoundId() {

        // Mode 1 may clear the sound flag for the current key; mode 4 either skips one sound or,
        // under trial, switches to superclass playback with the skin sound slot.
        switch (mode) {
        case 1:
            SoundHelper.updateSoundForCurrentKey();
            break;
        case 4:
            // A suppressed sound is skipped once, then enabled again.
            if (!SoundHelper.isSoundEnabled()) {
                SoundHelper.enableSound();
                return -1;
            }
            if (AppContext.isTrialEnabled()) {
                useSuperPlayer = true;
                lastSoundId = getSoundIndex();
                return lastSoundId;
            }
            break;
        default: // NO_OP
            break;
        }
        // Every path that reaches here uses AudioManager playback.
        useSuperPlayer = false;

        int keyType = KeyboardPanel.touchKeyState.keyValue;
        // State type 50 forces key type -1, which getVibrateMode maps to 5.
        if (InputCoreManager.imeService.imeState.type == 50) {
            keyType = -1;
        }

        // The effect type comes from the factory's current player, which may be a different
        // instance than this one.
        return SoundPlayerFactory.getCurrentPlayer().getVibrateMode(keyType);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        super.release();

        if (audioManager != null) {
            audioManager.unloadSoundEffects();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshSettings() {
        // The volume is re-read through SoundHelper's preference priority.
        ImeSettings.volumeLevel = SoundHelper.getSoundVolume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte getSoundCount() {
        SoundConfig soundConfig = KeyMapSkin.cssLoader != null ? KeyMapSkin.cssLoader.textCache : null;
        // One extra slot is reserved for index 0; for example a skin with 3 sounds gives 4.
        return soundConfig == null ? 1 : (byte) (soundConfig.size() + 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadSounds(Context context) {
        // Slot 0 always means no sound; for a custom skin, each released sound index i is loaded
        // into slot i+1.
        soundIds[0] = -1;

        if ((KeyMapSkin.cssLoader != null) && KeyMapSkin.cssLoader.customSkin) {
            ArrayList<Byte> arrayList = KeyMapSkin.cssLoader.textCache.getReleased();
            if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); i++) {
                    byte soundIndex = arrayList.get(i);
                    soundIds[soundIndex + 1] = SoundHelper.loadSound(context, soundPool,
                            soundIndex);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void reloadSound(Context context, int keyType, int keyIndex) {
        // Slot n is loaded from skin sound n-1; slot 0 is reset to -1.
        if (keyIndex >= 1) {
            soundIds[keyIndex] = SoundHelper.loadSound(context, soundPool, keyIndex - 1);
        } else {
            soundIds[keyIndex] = -1;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getSoundIndex() {
        // Returns -1 without a panel and layout or outside trial, otherwise the entry's index (or
        // its default when the index is -1) plus one, and 0 if both are -1 or there is no entry.
        SoftView softView = InputCoreManager.imeService.softKeyboardView;
        if (softView == null || InputCoreManager.imeService.softKeyboardView.currentPanel == null
                || InputCoreManager.imeService.softKeyboardView.currentPanel.layoutInfo == null) {
            return -1;
        }

        ColorEntry colorEntry =
                InputCoreManager.imeService.softKeyboardView.currentPanel.layoutInfo.sourceAnimation != null ? InputCoreManager.imeService.softKeyboardView.currentPanel.layoutInfo.sourceAnimation
                        .getEntry() : null;

        if (!AppContext.isTrialEnabled()) {
            return -1;
        }

        if (colorEntry != null) {
            // For example index -1 with default 2 gives 2, returned as slot 3.
            byte soundIndex = colorEntry.index != -1 ? colorEntry.index : colorEntry.defaultIndex;
            if (soundIndex != -1) {
                return soundIndex + 1;
            }
        }

        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSoundType() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getDefaultSoundId() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getStreamType() {
        return AudioManager.STREAM_SYSTEM;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getKeySound(int mode) {
        // Mode 1 maps to 8 and mode 2 to 7; every other mode maps to 5, all within the range
        // playKeySound accepts.
        switch (mode) {
        case 1:
            return 8;
        case 2:
            return 7;
        default:
            return 5;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getVibrateMode(int keyType) {
        // Bits 16 to 23 must equal 0x0F, and the low 16 bits then select the result; for example
        // 0x000F0026 has low value 38 and gives 6, while -1 fails the mask and gives 5.
        if ((keyType & 0x00FF0000) == 0x000F0000) {
            switch (keyType & 0xFFFF) {
            case 36:
            case 37:
                return 7;
            case 38:
                return 6;
            case 39:
                return 8;
            default:
                break;
            }
        }
        return 5;
    }

}
