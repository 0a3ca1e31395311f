/*
 * Routes key and touch input to overlay animations. Key events of the one handled type stop all
 * overlays and pause the facade, except the listed codes, which do nothing, and code 112, which
 * stops them and unpauses. A touch down clears the candidate list's refresh and pauses.
 */
package com.baidu;

import android.view.MotionEvent;

public class InputEventHandler {
    /**
     * Overlays are stopped before the pause flag is set, whichever value is passed.
     */
    public static void setAnimationsPaused(boolean paused) {
        OverlayAnimManager.stopAll();
        FacadeController.setPaused(paused);
    }

    public static void onKeyEvent(int event, int keyCode) {
        if (event == 983040) {
            // The listed codes fall through to a break and leave animations untouched.
            switch (keyCode) {
                case 22:
                case 23:
                case 31:
                case 36:
                case 38:
                case 39:
                case 40:
                case 49:
                case 50:
                case 51:
                case 52:
                case 97:
                    break;
                case 112:
                    setAnimationsPaused(false);
                    break;
                default:
                    setAnimationsPaused(true);
                    break;
            }
        }
    }

    /**
     * Only ACTION_DOWN acts; the candidate view and its list are null-checked before use.
     */
    public static void onTouchDown(MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            if (InputCoreManager.imeService.candidateView != null
                && InputCoreManager.imeService.candidateView.candidateList != null) {
                InputCoreManager.imeService.candidateView.candidateList.clearRefresh();
            }
            setAnimationsPaused(true);
        }
    }
}
