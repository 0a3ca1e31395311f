package com.baidu;

/**
 * Presenter of the smart candidate panel (the candidate view that stands in for the keyboard).
 */
public class SmartPresenter extends CandidateController {
    @Override
    public void dispatchKey(int keyCode) {
        if (host != null && InputCoreManager.imeService != null && InputCoreManager.imeService.imeController != null) {
            InputCoreManager.imeService.imeController.handleKey(keyCode);
        }
    }
}
