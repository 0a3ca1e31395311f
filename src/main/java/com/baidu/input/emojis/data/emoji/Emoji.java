package com.baidu.input.emojis.data.emoji;

/**
 * Emoji data versions: EMOJI_300 is the set bundled in assets, EMOJI_600 the first one served as a
 * download package.
 */
public enum Emoji {
    EMOJI_300("3.0.0"),
    EMOJI_600("6.0.0");

    private final String versionName;

    Emoji(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    /** The version assumed when none is stored. */
    public String getDefaultVersion() {
        return versionName;
    }
}
