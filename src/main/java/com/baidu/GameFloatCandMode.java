/*
 * A direct-mode candidate controller of type 7 that notifies ImeLifecycle when shown. Its voice
 * click logs event 548, restores the input state's last type, and optionally resets the input
 * state and refreshes the controller. It then switches the service to the state from
 * getPreCandState, or to the standard state when that is null.
 */
package com.baidu;

import com.baidu.input_heisha.ImeService;

public class GameFloatCandMode extends StandardCandController {
    public GameFloatCandMode(ImeService service) {
        super(service);
    }

    @Override
    public void onShow() {
        super.onShow();
        ImeLifecycle.notifyShown();
    }

    @Override
    public boolean isDirectMode() {
        return true;
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public void clickVoice(boolean refreshState) {
        StatisticsManager stats = StatisticsManager.getInstance();
        stats.logEvent(548);
        CandController preCandState = InputCoreManager.imeService.getPreCandState();
        InputState state = InputCoreManager.imeService.imeState;
        // setType runs whether or not refreshState is set. rememberType runs only on the refresh
        // path, after setType.
        state.setType(state.lastType);
        if (refreshState) {
            state.rememberType();
            InputCoreManager.imeService.imeController.resetInputState();
            InputCoreManager.imeService.imeFlags.active = true;
            imeService.imeController.update();
        }

        if (preCandState != null) {
            InputCoreManager.imeService.changeCandState(preCandState);
        } else {
            InputCoreManager.imeService.changeCandState(InputCoreManager.imeService.getStandardCandState());
        }
    }

    @Override
    public void clickGameFloatMode() {
        imeService.changeCandState(imeService.getGameFloatCandState());
    }
}
