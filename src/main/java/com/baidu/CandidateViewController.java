/*
 * Base for the candidate-area states of the input method. Subclasses supply the candidate and
 * input views, and a CandStateHelper decides whether that candidate view or a voice entry card is
 * shown. attachView and updateView install the views in the service. onShow and onHide bracket a
 * visible period during which the controller listens for layout passes and posts the candidate
 * height as a ValueEvent when it changes. release goes through onHide when visible and straight to
 * onRelease otherwise, so the helper is released either way.
 */
package com.baidu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import com.baidu.input_heisha.ImeService;
import com.baidu.input_heisha.R;

public abstract class CandidateViewController implements
        ViewTreeObserver.OnGlobalLayoutListener, CandController
{
    protected final ImeService imeService;
    
    private final CandStateHelper stateHelper;
    
    /**
     * Set by onShow and cleared by onHide; release uses it to decide whether the layout listener
     * must also be removed.
     */
    protected boolean visible;
    
    /**
     * The last height posted; 0 means nothing has been posted since the last hide, so the first
     * non-zero height after showing is always sent.
     */
    private int lastHeight;

    public static int getVoiceEntranceCandHeight(Context context)
    {
        // Converts the dimension resource to an integer pixel size for the current display
        // density.
        return context.getResources().getDimensionPixelSize(R.dimen.voice_entrance_cand_height);
    }
    
    public CandidateViewController(ImeService imeService)
    {
        this.imeService = imeService;
        this.stateHelper = new CandStateHelper(this);
    }

    protected boolean shouldShowCandidates()
    {
        return true;
    }
    
    protected abstract View getCandidateView();
    
    protected abstract View getInputView();
    
    @Override
    public void onSearchStart()
    {
        
    }
    
    public void removeViewFromParent(View v)
    {
        // Assumes any parent is a ViewGroup; a parent of another ViewParent type would make this
        // cast throw.
        ViewGroup vg = (ViewGroup) v.getParent();
        if (vg != null)
        {
            vg.removeView(v);
        }
    }

    @Override
    public boolean isSearchServiceOn()
    {
        return false;
    }
    
    @Override
    public void updateView()
    {
        stateHelper.show();
    }

    @Override
    public void attachView()
    {
        if (getInputView() != null)
        {
            if (getInputView().getParent() != null)
            {
                removeViewFromParent(getInputView());
            }//清除view上一次的parent
            imeService.setInputView(getInputView());//将指定的view作为新的输入view
        }
    }

    @Override
    public void onShow()
    {
        visible = true;
        registerLayoutListener();
    }

    @Override
    public void onGlobalLayout()
    {
        // Every listener on the tree receives each layout pass, so only the controller that is the
        // service's current state reports heights.
        if (InputCoreManager.imeService.getCurentState() == this)
        {
            View view = getCandView();
            if (view == null)
            {
                return;
            }
            int curHeight = view.getHeight();
            // Zero heights from views not yet measured are skipped, and so are repeats; for
            // example, passes at 0, 120, 120 and 96 post 120 and then 96.
            if (curHeight != 0 && curHeight != lastHeight)
            {
                lastHeight = curHeight;
                postCandHeight();
            }
        }
    }

    private void postCandHeight()
    {
        EventDispatcher.getInstance().post(new ValueEvent(lastHeight));
    }
    
    @Override
    public void onTouchEvent(MotionEvent event)
    {
        // Touches go to whichever view the helper currently shows, which may be an entry card
        // rather than the subclass's candidate view.
        if (getCandView() != null)
        {
            getCandView().dispatchTouchEvent(event);
        }
    }

    @Override
    public void release()
    {
        // A visible controller must also drop its layout listener, which onHide does before
        // releasing; both paths end in onRelease.
        if (visible)
        {
            onHide(false);
        }
        else
        {
            onRelease();
        }
    }

    public void onRelease()
    {
        stateHelper.onRelease();
    }

    @Override
    public void onHide(boolean isChangeColor)
    {
        visible = false;
        unregisterLayoutListener();
        onRelease();
    }
    
    private void registerLayoutListener()
    {
        // The listener attaches to the parent of the helper's current view, so onShow has effect
        // only after that view has been added to a container.
        View parent = getParentView();
        if (parent != null)
        {
            parent.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private void unregisterLayoutListener()
    {
        View parent = getParentView();
        if (parent != null)
        {
            parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // Resetting the height makes the next showing post its height again, even if it is
        // unchanged.
        lastHeight = 0;
    }

    private View getParentView()
    {
        View candView = stateHelper.getCandView();
        if (candView != null)
        {
            ViewParent parent = candView.getParent();
            if (parent != null && parent instanceof View)
            {
                return (View) parent;
            }
        }
        return null;
    }
    
    @Override
    public int getCandAreaHeight()
    {
        // Reports the height of the view the helper shows, or 0 when there is none; a view not yet
        // laid out also reports 0.
        View candView = getCandView();
        if (candView != null)
        {
            return candView.getHeight();
        }
        return 0;
    }

    @Override
    public void onOther(boolean showSearchBox)
    {
        
    }

    @Override
    public void onDisplayChanged(boolean displayChanged)
    {
        stateHelper.onDisplayChanged(displayChanged);
    }

    @Override
    public void clickFloatMode()
    {

    }
    
    @Override
    public void clickHardKeyboard()
    {

    }

    @Override
    public void clickGameFloatMode()
    {

    }
    
    @Override
    public void clickSearch()
    {

    }
    
    /**
     * These final methods forward to the helper and cannot be overridden by subclasses.
     */
    public final byte getState()
    {
        return stateHelper.getState();
    }
    
    public final View getCandView()
    {
        return stateHelper.getCandView();
    }
    
    public final void resetState()
    {
        stateHelper.resetState();
    }
    
    @Override
    public final boolean isStateActive()
    {
        return stateHelper.isStateActive();
    }
    
    @Override
    public final void updateState()
    {
        stateHelper.updateState();
    }

    @Override
    public void clickVoice(boolean entrance)
    {

    }

    @Override
    public boolean isDirectMode()
    {
        return false;
    }

    @Override
    public void goToSearchService(SearchServiceParams searchParams)
    {

    }

    @Override
    public boolean isMockOn()
    {
        return false;
    }

    /** A candidate state keeps its area at bar height unless it says otherwise. */
    @Override
    public boolean isExpanded()
    {
        return false;
    }
}
