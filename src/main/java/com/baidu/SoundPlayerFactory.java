/*
 * Hands out SoundFeedback players by index, creating each one on first use and caching it in a
 * five-slot array. Indices outside 0 to 4 get a shared player whose methods do nothing and return
 * 0. getCurrentPlayer uses ImeSettings.vibrateLevel as the index, after resetting that level when
 * a non-custom skin would otherwise select index 3.
 */
package com.baidu;

import android.content.Context;
import android.media.SoundPool;

public class SoundPlayerFactory {
    /** Cached players, one per index. */
    private static final SoundFeedback[] players = new SoundFeedback[5];

    /** Null sound player. */
    private static final SoundFeedback NULL_SOUND_PLAYER = new SoundFeedback() {
        @Override
        public void playKeySound(Context context, int soundId) {
            // NO_OP
        }

        @Override
        public void updateReceivers(Context context, boolean flag) {
            // NO_OP
        }

        @Override
        public int loadSound(String url, SoundPool.OnLoadCompleteListener listener) {
            return 0;
        }

        @Override
        public void unloadSound(int id) {
            // NO_OP
        }

        @Override
        public int playSound(int id) {
            return 0;
        }

        @Override
        public void pauseAll() {
            // NO_OP
        }

        @Override
        public void release() {
            // NO_OP
        }

        @Override
        public int getKeySound(int mode) {
            return 0;
        }

        @Override
        public void updateMode(int pressType) {
            // NO_OP
        }

        @Override
        public int getVibrateMode(int keyType) {
            return 0;
        }

        @Override
        public int resolveSoundId() {
            return 0;
        }

        @Override
        public void playWithVolume(Context context, float vol) {
            // NO_OP
        }
    };

    /**
     * @param which player index
     * @return sound feedback player for the index
     */
    public static SoundFeedback getPlayer(int which) {
        // For example index 5 or -1 returns the do-nothing player, and nothing is cached.
        if (which < 0 || which >= 5) {
            return NULL_SOUND_PLAYER;
        }

        // The cached instance is reused on every later call with the same index.
        if (players[which] == null) {
            switch (which) {
            case 1:
                players[which] = new SystemSoundPlayer();
                break;
            case 2:
                players[which] = new KeySoundPlayer();
                break;
            case 3:
                players[which] = new ResSoundFeedback();
                break;
            case 4:
                players[which] = new KeySoundFeedback();
                break;
            default:
                // Index 0 lands here, so it gets its own SystemSoundPlayer, separate from the one
                // cached at index 1.
                players[which] = new SystemSoundPlayer();
                break;
            }
        }

        return players[which];
    }

    /**
     * @return sound feedback player for current skin
     */
    public static SoundFeedback getCurrentPlayer() {
        // Level 3 is the custom-skin default in getVibrateLevel; when a skin loader is present but
        // the skin is not custom, the level is reset to 4 or 1 before the lookup.
        if (KeyMapSkin.cssLoader != null && !KeyMapSkin.cssLoader.customSkin
                && ImeSettings.vibrateLevel == 3) {
            SoundHelper.resetVibrateDefault();
        }
        // Any level outside 0 to 4 selects the do-nothing player.
        return getPlayer(ImeSettings.vibrateLevel);
    }
}
