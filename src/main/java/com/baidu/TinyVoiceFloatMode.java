/*
 * Candidate-state controller of type 8. It switches to the tiny-voice float state and changes the
 * input type on the voice action, and it leaves on the game-float action.
 */
package com.baidu;

import com.baidu.input_heisha.ImeService;

public class TinyVoiceFloatMode extends StandardCandController {
    public TinyVoiceFloatMode(ImeService service) {
        super(service);
    }

    @Override
    public void clickFloatMode() {
        super.clickFloatMode();
    }

    @Override
    public void clickGameFloatMode() {
        CandController preCandState = imeService.getPreCandState();
        ImeService service;
        CandController target;
        // The saved previous state is reused only when it is set and is none of the tiny-voice,
        // game-float or tiny-voice float states. Otherwise control goes to the standard state.
        if (preCandState != null && preCandState != imeService.getTinyVoiceCandState() && preCandState != imeService.getGameFloatCandState() && preCandState != imeService.getTinyVoiceFloatCandState()) {
            service = imeService;
            target = preCandState;
            service.changeCandState(target);
        } else {
            service = imeService;
            target = service.getStandardCandState();
            service.changeCandState(target);
        }
    }

    @Override
    public void clickVoice(boolean requestTinyView) {
        ImeService service = imeService;
        CandController target = service.getTinyVoiceFloatCandState();
        service.changeCandState(target);
        InputState state = InputCoreManager.imeService.imeState;
        // The input type changes to 53 after the state switch. The tiny view is requested only
        // when the flag is set.
        byte type = 53;
        state.changeType(type);
        if (requestTinyView) {
            InputCoreManager.imeService.requestVoiceTinyView();
        }

    }

    @Override
    public int getType() {
        return 8;
    }
}
