/*
 * The type-1 standard candidate state: voice allowed, search not, using the fallback helper and
 * soft helper views, with touches and height routed to the service's candidateView. Its click
 * handlers switch the service to the standard, game float or tiny voice float candidate state, or
 * open search through the IME controller.
 */
package com.baidu;

import android.view.MotionEvent;
import android.view.View;

import com.baidu.input_heisha.ImeService;

public class StandardCandController extends CandidateViewController
{
    public StandardCandController(ImeService imeService)
    {
        super(imeService);
    }
    
    @Override
    protected boolean shouldShowCandidates()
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
    public void onTouchEvent(MotionEvent event)
    {
        // A null candidateView drops the touch and makes the area height 0.
        if (imeService.candidateView != null)
        {
            imeService.candidateView.dispatchTouchEvent(event);
        }
    }
    
    @Override
    public int getCandAreaHeight()
    {
        if (imeService.candidateView != null)
        {
            return imeService.candidateView.getHeight();
        }
        return 0;
    }
    
    @Override
    public void clickFloatMode()
    {
        imeService.changeCandState(imeService.getStandardCandState());
    }
    
    @Override
    public void clickSearch()
    {
        imeService.imeController.openSearch();
    }
    
    @Override
    public void clickGameFloatMode()
    {
        imeService.changeCandState(imeService.getGameFloatCandState());
    }
    
    @Override
    public void clickVoice(boolean entrance)
    {
        imeService.changeCandState(imeService.getTinyVoiceFloatCandState());
        // The state switch comes first and the IME state is then set to 53; the tiny voice view is
        // requested only when the call came from the entrance.
        InputCoreManager.imeService.imeState.setState((byte) 53);
        if (entrance)
        {
            InputCoreManager.imeService.requestVoiceTinyView();
        }
    }

    @Override
    public boolean isSearchAllowed()
    {
        return false;
    }

    @Override
    public boolean isVoiceAllowed()
    {
        return true;
    }

    @Override
    public int getType()
    {
        return 1;
    }
}
