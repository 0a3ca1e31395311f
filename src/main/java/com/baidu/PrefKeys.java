/*
 * Holds preference key strings read from the app's string resources, so code can refer to them by
 * field rather than by resource id.
 */
package com.baidu;

import com.baidu.input_heisha.R;

public class PrefKeys {

    public static class Keys {
        /**
         * Every field is resolved when Keys is first initialized, so AppContext.getApplication()
         * must already return the application when any of them is first read.
         */
        public static final String openSourceKey = AppContext.getApplication().getString(R.string.pref_key_OPEN_SOURCE);
        public static final String oemPrivacyNoticeKey = AppContext.getApplication().getString(R.string.pref_key_oem_privacy_notice);
        public static final String soundSwitchKey = AppContext.getApplication().getString(R.string.pref_key_sound_switch);
        public static final String soundSchemeKey = AppContext.getApplication().getString(R.string.pref_key_sound_scheme);
        public static final String soundProgressKey = AppContext.getApplication().getString(R.string.pref_key_sound_progress);
        public static final String vibrateSwitchKey = AppContext.getApplication().getString(R.string.pref_key_vibrate_switch);
        public static final String vibrateSchemeKey = AppContext.getApplication().getString(R.string.pref_key_vibrate_scheme);
        public static final String vibrateProgressKey = AppContext.getApplication().getString(R.string.pref_key_vibrate_progress);
    }

    /**
     * The sound and vibrate keys under the name the sound settings use; the same fields as Keys.
     */
    public static final class SoundSettings extends Keys {
        /**
         * Private, so the class serves only as a second name for the inherited static fields.
         */
        private SoundSettings() {
        }
    }
}
