package com.baidu;

/**
 * Game keyboard state that voice input reads.
 */
public class GameModeConfig {
    /** True while a floating candidate bar (game float or tiny voice float) is the current state. */
    public static boolean isFloatCandEnabled() {
        if (AppContext.imeService == null || AppContext.imeService.getCurentState() == null) {
            return false;
        }
        return AppContext.imeService.getCurentState() == AppContext.imeService.getGameFloatCandState()
                || AppContext.imeService.getCurentState() == AppContext.imeService.getTinyVoiceFloatCandState();
    }
}
