package com.baidu;

import com.baidu.input.pub.PreferenceKeys;

/**
 * Reloads the voice switch from a preference store into ImeSettings.voiceEnabled.
 */
public final class AppSettings {
    private AppSettings() {
    }

    /**
     * Reads the voice switch (key 303, on by default), as ImeSettings.loadSettings does.
     */
    public static void load(PreferenceStore store) {
        if (store == null) {
            return;
        }
        ImeSettings.voiceEnabled = store.getBoolean(PreferenceKeys.getInstance().getKey(303), true);
    }
}
