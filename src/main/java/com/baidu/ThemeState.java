/*
 * Holds the skin-animation flag and answers theme queries. refreshSkinFlag reads a stored
 * preference string and sets skinActive when it contains a fixed token. When the flag turns off,
 * it stops the keyboard view's skin animation. The other queries forward to the skin access object
 * or read panel and candidate state.
 */
package com.baidu;

import com.baidu.input.pub.PreferenceKeys;

public class ThemeState {

    public boolean skinActive = false;

    protected TabletModeHelper modeConfig = new TabletModeHelper();

    public boolean isReady() {
        if (KeyMapSkin.sInstance != null && KeyMapSkin.sInstance.panel != null) {
            return KeyMapSkin.sInstance.panel.ready;
        }
        return false;
    }

    public TabletModeHelper getModeConfig() {
        return modeConfig;
    }

    private String readSkinPref() {
        PreferenceStore pref = PrefsHolder.prefs;
        if (pref == null) {
            return null;
        }

        PreferenceKeys pk = PreferenceKeys.getInstance();
        return pref.getString(pk.getKey(138), null);
    }

    public void refreshSkinFlag() {
        final String listValue = readSkinPref();

        boolean oldValue = skinActive;
        if (listValue != null) {
            // A missing store or key, or any value lacking the token, leaves the flag false.
            skinActive = listValue.contains("be5f5011f186b6fba95289ac69259272");
        } else {
            skinActive = false;
        }

        // Only a change from true to false stops the animation, which also recycles its frames;
        // turning on does nothing here.
        if (oldValue != skinActive) {
            if (!skinActive) {
                if (InputCoreManager.imeService.softKeyboardView != null) {
                    InputCoreManager.imeService.softKeyboardView.skinAnim.stop();
                }
            }
        }
    }

    public static boolean isSkinLocked() {
        return SkinManager.getSkinAccess().isSkinLocked();
    }

    public static boolean isSkinUnlocked() {
        return SkinManager.getSkinAccess().isSkinUnlocked();
    }

    public static boolean isBgPlaying() {
        CandidateBar candidates = InputCoreManager.imeService.softKeyboardView == null ? null : InputCoreManager.imeService.softKeyboardView.candidateView;
        // Reports false when the keyboard view, the candidate bar or its key data is missing;
        // otherwise reports true while that data is not idle.
        return (candidates == null || candidates.keyData == null) ? false : !candidates.keyData.isIdle();
    }

    public boolean isFeatureEnabled(int feature) {
        return SkinManager.getSkinAccess().isFeatureEnabled(feature);
    }
}
