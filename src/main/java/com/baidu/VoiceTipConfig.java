package com.baidu;

/**
 * Whether the voice guide tip may be shown, as the server config says (off until it says so).
 */
public class VoiceTipConfig {
    private static final VoiceTipConfig INSTANCE = new VoiceTipConfig();
    private volatile boolean tipEnabled;

    public static VoiceTipConfig getInstance() {
        return INSTANCE;
    }

    public boolean isTipEnabled() {
        return tipEnabled;
    }

    public void setTipEnabled(boolean tipEnabled) {
        this.tipEnabled = tipEnabled;
    }
}
