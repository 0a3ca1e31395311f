/*
 * A type-4 candidate state with search and voice off and mock mode on, using the fallback helper
 * and soft helper views. Showing it pauses or resets several running effects and stops smart-reply
 * listening before the base onShow; hiding restarts that listening after the base onHide. Both
 * search entry points first call changeCandState(true), then switch to the search service or
 * standard state.
 */
package com.baidu;

import android.view.View;

import com.baidu.input_heisha.ImeService;

public class DefaultCandController extends CandidateViewController
{
    public DefaultCandController(ImeService imeService)
    {
        super(imeService);
    }

    @Override
    protected boolean shouldShowCandidates()
    {
        return false;
    }
    
    @Override
    public View getCandidateView()
    {
        return imeService.fallbackHelper;
    }

    @Override
    public View getInputView()
    {
        return imeService.softHelper;
    }

    @Override
    public void clickSearch()
    {
        // changeCandState(true) runs before the switch to the search service state; onSearchStart
        // repeats this pattern with the standard state.
        imeService.changeCandState(true);
        imeService.changeCandState(imeService.getSearchServiceCandState());
    }

    @Override
    public boolean isSearchAllowed()
    {
        return false;
    }

    @Override
    public boolean isVoiceAllowed()
    {
        return false;
    }

    @Override
    public void onShow() {
        if ((InputCoreManager.imeService != null) && (InputCoreManager.imeService.stateCollector.hasCollected(1))) {
            SkinManager.getInstance().refresh();
        }
        if (InputCoreManager.imeService.candidateView != null) {
            SkinAnimDrawer animDrawer = InputCoreManager.imeService.candidateView.touchHintPainter;
            // The touch hint animation is paused only when its skin support is enabled.
            if (animDrawer.isSkinEnabled()) {
                animDrawer.pause();
            }
        }
        InputEventHandler.setAnimationsPaused(false);
        ImeLifecycle.clear();
        EasterEggManager.getInstance().releaseIf(true);
        BearheadManager.getInstance().bearheadPending = false;
        BearheadManager.getInstance().cancelAnimations();
        SmartReplyManager.getInstance().stopListening();
        // The base call comes last, marking the controller visible and registering the layout
        // listener after the effects above are settled.
        super.onShow();
    }
    
    @Override
    public void onHide(boolean isChangeColor)
    {
        super.onHide(isChangeColor);
        // Listening resumes only after the base hide has unregistered the layout listener and
        // released the state helper.
        SmartReplyManager.getInstance().startListening();
    }
    
    @Override
    public void onSearchStart()
    {
        imeService.changeCandState(true);
        imeService.changeCandState(imeService.getStandardCandState());
    }
    
    @Override
    public int getType()
    {
        return 4;
    }

    @Override
    public boolean isMockOn()
    {
        return true;
    }
}
