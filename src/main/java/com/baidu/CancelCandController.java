/*
 * Acts as a candidate controller that keeps the candidate strip hidden and turns off search,
 * voice, float mode and the search click. Touch events and height queries go to the service's
 * candidate view when one exists. A hard-keyboard click moves the service to another candidate
 * state. It owns a keyboard popup, created in the constructor and dismissed on release.
 */
package com.baidu;

import android.view.MotionEvent;
import android.view.View;

import com.baidu.input_heisha.ImeService;

public class CancelCandController extends CandidateViewController
{
    private final PopupController popup;
    
    public CancelCandController(ImeService imeService)
    {
        super(imeService);
        popup = new CandidateKeyboardPopup(imeService);
    }
    
    @Override
    protected boolean shouldShowCandidates()
    {
        return false;
    }
    
    @Override
    public void clickHardKeyboard()
    {
        // A null reset state falls back to the service's standard candidate state, so a candidate
        // state is always applied.
        CandController candState = InputCoreManager.imeService.getResetCandState();
        if (candState != null)
        {
            InputCoreManager.imeService.changeCandState(candState);
        }
        else
        {
            InputCoreManager.imeService.changeCandState(InputCoreManager.imeService.getStandardCandState());
        }
    }
    
    @Override
    public void onSearchStart()
    {
        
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
    protected View getCandidateView()
    {
        return imeService.fallbackHelper;
    }

    @Override
    protected View getInputView()
    {
        return imeService.softHelper;
    }

    @Override
    public void clickFloatMode()
    {

    }

    @Override
    public void clickSearch()
    {

    }

    @Override
    public void onTouchEvent(MotionEvent event)
    {
        // Events are dropped while the service has no candidate view.
        if (imeService.candidateView != null)
        {
            imeService.candidateView.dispatchTouchEvent(event);
        }
    }
    
    @Override
    public int getCandAreaHeight()
    {
        // With no candidate view the area reports 0 height.
        if (imeService.candidateView != null)
        {
            return imeService.candidateView.getHeight();
        }
        return 0;
    }
    
    @Override
    public void onRelease()
    {
        // The superclass releases first, then the popup owned by this controller is dismissed.
        super.onRelease();
        popup.dismiss();
    }
    
    public PopupController getPopup()
    {
        return popup;
    }

    @Override
    public void onOther(boolean showSearchBox)
    {

    }

    @Override
    public int getType()
    {
        return 6;
    }
}
