/*
 * Candidate state of type 5 for voice input: direct mode, with voice allowed and search not. Its
 * candidate view is the service's fallback helper, set to GONE on each request, so no candidates
 * show. onOther leaves voice after recording a statistic. It restores the input type from
 * lastType, and on auto start it also remembers that type and refreshes the cleared controller.
 * Then it switches to the reset candidate state, or to the standard one when there is none.
 */
package com.baidu;

import android.view.View;

import com.baidu.input_heisha.ImeService;

public class VoiceInputCandState extends CandidateViewController {
    public VoiceInputCandState(ImeService service) {
        super(service);
    }

    @Override
    public int getType() { return 5; }

    @Override
    public boolean isDirectMode() {
        return true;
    }

    @Override
    public boolean isSearchAllowed(){
        return false;
    }

    @Override
    public boolean isVoiceAllowed() {
        return true;
    }

    @Override
    public void onOther(boolean isAutoStart) {
        StatisticsManager.getInstance().record(548);
        final CandController resetCand = Global.imeService.getResetCandState();
        final InputState state = Global.imeService.imeState;
        state.setType(state.lastType);
        if (isAutoStart) {
            state.rememberType();
            Global.imeService.imeController.clearCandidates();
            Global.imeService.imeFlags.needsRefresh = true;
            imeService.imeController.update();
        }
        // A null reset state falls back to the standard state.
        if (resetCand != null) {
            Global.imeService.changeCandState(resetCand);
        } else {
            Global.imeService.changeCandState(Global.imeService.getStandardCandState());
        }
    }

    @Override
    protected View getCandidateView() {
        imeService.fallbackHelper.setVisibility(View.GONE);
        return imeService.fallbackHelper;
    }

    @Override
    protected View getInputView() {
        return imeService.getKeymapViewManager().getInputView();
    }

    @Override
    public void onShow() {
        super.onShow();
        ImeLifecycle.notifyShow();
    }

    /**
     * 切换到游戏键盘
     */
    @Override
    public void clickGameFloatMode() {
        imeService.changeCandState(imeService.getGameFloatCandState());
    }

    @Override
    public void clickVoice(boolean fromTinyView) {
        imeService.changeCandState(imeService.getTinyVoiceFloatCandState());
        // Unlike the plain state, no tiny view is requested here, whatever fromTinyView is.
        Global.imeService.imeState.changeType((byte) 53);
    }
}
