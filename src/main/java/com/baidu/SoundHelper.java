/*
 * Static helpers for key sound and vibration settings. A process-wide flag lets a key suppress its
 * next sound. Skin sound files are loaded into a SoundPool, either from the file system or from
 * app assets. Volume and vibration levels are read from and written to the shared preference
 * store, with the preference key chosen in a fixed order: custom skin first, then trial mode, then
 * the regular setting. Where a level is resolved or changed, the result is mirrored into
 * ImeSettings.
 */
package com.baidu;

import android.content.Context;
import android.media.SoundPool;

import com.baidu.input.pub.PreferenceKeys;

import java.io.IOException;

public class SoundHelper {
    /**
     * Cleared by updateSoundForCurrentKey and restored by enableSound;
     * SystemSoundPlayer.resolveSoundId reads it to skip a single sound.
     */
    private static boolean soundEnabled = true;

    public static void enableSound() {
        soundEnabled = true;
    }

    public static void disableSound() {
        soundEnabled = false;
    }

    /**
     * Looks up the key under the current touch in the active panel's candidates; if it is enabled
     * and its code is one of the four listed values, the flag is cleared. This method never sets
     * it back to true.
     */
    public static void updateSoundForCurrentKey() {
        short keyCodeWithoutFlag;
        // Nothing is checked while the service is absent or the layout is busy, and the flag keeps
        // its current value.
        if (!(InputCoreManager.imeService == null) && !InputCoreManager.isLayoutBusy()) {
            short keyCode = KeyboardPanel.touchKeyState.keyIndex;
            SoftView softView = InputCoreManager.imeService.softKeyboardView;
            if (!(softView == null) && !(softView.currentPanel == null)) {
                CandidateItem[] items = softView.currentPanel.candidates;
                // The touch index is checked against the candidate array length before use.
                if (!(items == null) && keyCode < items.length) {
                    CandidateItem key = items[keyCode];
                    if (!(key == null) && key.isEnabled()) {
                        // The key code is narrowed to short before it is compared.
                        keyCodeWithoutFlag = (short) key.code;
                        if (keyCodeWithoutFlag == 21 || keyCodeWithoutFlag == 23 || keyCodeWithoutFlag == 27 || keyCodeWithoutFlag == 17) {
                            soundEnabled = false;
                        }
                    }
                }
            }
        }
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Returns the SoundPool id for the skin sound at soundIndex, or -1 when there is no sound
     * config, the index is outside 0 to size()-1, the name is null, or an asset cannot be opened.
     */
    public static int loadSound(Context context, SoundPool soundPool, int soundIndex) {
        SoundConfig soundConfig = KeyMapSkin.cssLoader.textCache;
        if (soundConfig != null) {
            String[] soundNames = soundConfig.getNames();
            if ((soundNames != null) && (soundIndex < soundConfig.size()) && (soundIndex >= 0)) {
                String soundName = soundNames[soundIndex];
                if (soundName != null) {
                    // Non-asset skins give a file path loaded directly; asset skins are opened
                    // through the AssetManager instead.
                    if (!SkinManager.getInstance().isAssetSkin()) {
                        return soundPool.load(soundName, 0);
                    }
                    try {
                        return soundPool.load(context.getAssets().openFd(soundName), 0);
                    } catch (IOException unused) {
                        return -1;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Picks the volume preference in priority order: custom skin (default 5), then trial mode
     * (default 5), then the regular key (default 0); the int is narrowed to a byte.
     */
    public static byte getSoundVolume() {
        PreferenceStore prefs = PrefsHolder.prefs;
        SkinLayout dataLoader = KeyMapSkin.cssLoader;
        if (!(dataLoader == null) && dataLoader.customSkin) {
            return (byte) prefs.getInt(PreferenceKeys.getInstance().getKey(193), 5);
        } else if (AppContext.isTrialEnabled()) {
            return (byte) prefs.getInt(PreferenceKeys.getInstance().getKey(194), 5);
        } else {
            return (byte) prefs.getInt(PreferenceKeys.getInstance().getKey(71), 0);
        }
    }

    /**
     * Copies the regular volume into the trial slot unless it is 0 or below; for example regular 3
     * and trial 7 store 3, while regular 0 and trial 7 store 7 again.
     */
    public static void resolveVolumeLevel() {
        PreferenceStore prefs = PrefsHolder.prefs;
        byte nToneVolume = (byte) prefs.getInt(PreferenceKeys.getInstance().getKey(71), 0);
        byte eToneVolume = (byte) prefs.getInt(PreferenceKeys.getInstance().getKey(194), 5);
        if (nToneVolume <= 0) {
            nToneVolume = eToneVolume;
        }

        prefs.putInt(PreferenceKeys.getInstance().getKey(194), nToneVolume);
        prefs.apply();

        SkinLayout dataLoader = KeyMapSkin.cssLoader;
        if (!(dataLoader == null) && dataLoader.customSkin) {
            // A custom skin overrides the resolved value with its own volume preference.
            ImeSettings.volumeLevel = (byte) prefs.getInt(PreferenceKeys.getInstance().getKey(193), 5);
        } else {
            ImeSettings.volumeLevel = nToneVolume;
        }
    }

    /**
     * The reverse of resolveVolumeLevel: a positive regular volume is replaced by the trial value
     * and saved, while 0 or below stays; for example regular 3 and trial 7 store 7, and regular 0
     * stays 0.
     */
    public static void resolveVolumeLevelAlt() {
        PreferenceStore prefs = PrefsHolder.prefs;
        byte nToneVolume = (byte) prefs.getInt(PreferenceKeys.getInstance().getKey(71), 0);
        byte eToneVolume = (byte) prefs.getInt(PreferenceKeys.getInstance().getKey(194), 5);
        if (nToneVolume > 0) {
            nToneVolume = eToneVolume;
        }

        prefs.putInt(PreferenceKeys.getInstance().getKey(71), nToneVolume);
        prefs.apply();

        SkinLayout dataLoader = KeyMapSkin.cssLoader;
        if (!(dataLoader == null) && dataLoader.customSkin) {
            ImeSettings.volumeLevel = (byte) prefs.getInt(PreferenceKeys.getInstance().getKey(193), 5);
        } else {
            ImeSettings.volumeLevel = nToneVolume;
        }
    }

    public static void setVibrateLevel(int vibrateMode) {
        PreferenceStore prefs = PrefsHolder.prefs;
        prefs.putInt(PreferenceKeys.getInstance().getKey(154), vibrateMode).apply();
        // Reads the value back after writing it, so ImeSettings matches what was stored.
        ImeSettings.vibrateLevel = prefs.getInt(PreferenceKeys.getInstance().getKey(154), 1);
    }

    /**
     * Restores the vibrate default for the active mode, 4 under trial and 1 otherwise, and mirrors
     * it into ImeSettings.
     */
    public static void resetVibrateDefault() {
        PreferenceStore prefs = PrefsHolder.prefs;
        if (AppContext.isTrialEnabled()) {
            prefs.putInt(PreferenceKeys.getInstance().getKey(153), 4).apply();
            ImeSettings.vibrateLevel = prefs.getInt(
                    PreferenceKeys.getInstance().getKey(153),
                    4);
        } else {
            prefs.putInt(PreferenceKeys.getInstance().getKey(152), 1).apply();
            ImeSettings.vibrateLevel = prefs.getInt(
                    PreferenceKeys.getInstance().getKey(152), 1);
        }
    }

    public static void refreshVibrateLevel() {
        ImeSettings.vibrateLevel = getVibrateLevel();
    }

    /**
     * Saves a level without touching ImeSettings; refreshVibrateLevel must run afterwards for the
     * change to take effect.
     */
    public static void setVibrateLevelForMode(int vibrateMode) {
        PreferenceStore prefs = PrefsHolder.prefs;
        SkinLayout dataLoader = KeyMapSkin.cssLoader;
        if (!(dataLoader == null) && dataLoader.customSkin) {
            prefs.putInt(PreferenceKeys.getInstance().getKey(154), vibrateMode)
                    .apply();
        } else if (AppContext.isTrialEnabled()) {
            // In trial mode a level of 4 is written only to the trial key; any other level goes to
            // both keys.
            if (vibrateMode != 4) {
                saveVibrateLevel(prefs, vibrateMode);
            } else {
                prefs.putInt(PreferenceKeys.getInstance().getKey(153), vibrateMode)
                        .apply();
            }
        } else if (prefs.getInt(PreferenceKeys.getInstance().getKey(153), 4) == 4) {
            prefs.putInt(PreferenceKeys.getInstance().getKey(152), vibrateMode)
                    .apply();
        } else {
            saveVibrateLevel(prefs, vibrateMode);
        }
    }

    /**
     * Writes the same level under both keys, applying each write separately.
     */
    private static void saveVibrateLevel(PreferenceStore prefs, int level) {
        prefs.putInt(PreferenceKeys.getInstance().getKey(153), level).apply();
        prefs.putInt(PreferenceKeys.getInstance().getKey(152), level).apply();
    }

    /**
     * Same priority order as getSoundVolume, with defaults of 3, 4 and 1.
     */
    public static int getVibrateLevel() {
        PreferenceStore prefs = PrefsHolder.prefs;
        SkinLayout dataLoader = KeyMapSkin.cssLoader;
        if (!(dataLoader == null) && dataLoader.customSkin) {
            return prefs.getInt(PreferenceKeys.getInstance().getKey(154), 3);
        }
        if (AppContext.isTrialEnabled()) {
            return prefs.getInt(PreferenceKeys.getInstance().getKey(153), 4);
        }
        return prefs.getInt(PreferenceKeys.getInstance().getKey(152), 1);
    }
}
