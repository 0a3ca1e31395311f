package com.baidu;

/**
 * The tips of a voice panel that the voice commands (correction) drive.
 */
public interface VoiceUiController {
    /** Shows the tip for the given time in ms (0 hides it); animate fades it. */
    void updateTip(long duration, boolean animate);

    void resetGuide();

    void showFirstUseTip();

    void showSecondTip();

    void setGuideVisible(boolean visible);
}
