/*
 * Picks what the candidate area shows: the host's plain candidate view or one of three entry
 * cards, each backed by one reusable task. getState chooses the wanted state from
 * VoiceEntryManager. switchState stores it, builds or reuses the task through prepareTask, and
 * installs the resulting view with attachToService. Nothing switches while the host disallows
 * search. show, updateState and isStateActive drive switching, and onRelease and resetState drop
 * back to state 0.
 */
package com.baidu;

import android.view.View;

class CandStateHelper implements StateHost
{
    private final CandidateViewController host;
    
    // 0: plain candidate view, 1: first entry card, 2: second entry card, 3: fourth entry card
    private byte state = 0;
    
    /**
     * Its concrete class matches states 1, 2 and 3; onRelease and prepareTask in state 0 set it to
     * null.
     */
    private CandTask currentTask;
    
    CandStateHelper(CandidateViewController host)
    {
        this.host = host;
    }
    
    void show()
    {
        // isStateActive already switches as a side effect, so this refresh runs only when no
        // switch happened, for example when search is disallowed.
        if (!isStateActive())
        {
            prepareTask();
            attachToService();
        }
    }
    
    private void attachToService()
    {
        // A view that still has a parent is detached before it is set as the candidates view.
        if (getCandView() != null && getCandView().getParent() != null)
        {
            host.removeViewFromParent(getCandView());
        }
        host.imeService.setCandidatesView(getCandView());
        // Only hiding is forced here, and the argument passed is always false in this branch.
        if (!host.shouldShowCandidates())
        {
            host.imeService.setCandidatesViewShown(host.shouldShowCandidates());
        }
    }

    void onRelease()
    {
        // Unlike a switch to state 0, no view is attached here.
        state = 0;
        if (currentTask != null)
        {
            currentTask.release();
            currentTask = null;
        }
    }
    
    void onDisplayChanged(boolean displayChanged)
    {
        if (!isSearchAllowed())
            return;
        // Display changes reach the task only while a card state is active.
        if (currentTask != null && state != 0)
        {
            currentTask.onDisplayChanged(displayChanged);
        }
    }
    
    @Override
    public boolean isStateActive()
    {
        // Not a pure query: it may switch the shown view, and it returns true only when a switch
        // happened.
        return isSearchAllowed() && switchState(getState());
    }
    
    @Override
    public void updateState()
    {
        if (!isSearchAllowed())
            return;
        // Disabled IME flags force the plain candidate view whatever the wanted state.
        switchState(!host.imeService.imeFlags.isEnabled() ? (byte) 0 : getState());
    }

    /**
     * Returns true when the stored state changes, or for state 0 when a leftover task exists; card
     * states reattach and refresh their content on every call, while state 0 attaches only when it
     * switches; unknown values do nothing and return false.
     */
    private boolean switchState(byte state)
    {
        boolean isStateSwitched = false;
        switch (state)
        {
            case 0:
            {
                if (this.state != 0 || currentTask != null)
                {
                    this.state = 0;
                    prepareTask();
                    attachToService();
                    isStateSwitched = true;
                }
                break;
            }
            case 1:
            {
                // Recorded on every call in state 1, not only on a change.
                StatManager.getInstance().record(50123, InputCoreManager.getEditorPackage());
                if (this.state != 1)
                {
                    this.state = 1;
                    prepareTask();
                    isStateSwitched = true;
                }
                attachToService();
                String text = VoiceEntryManager.getInstance().getFirstEntryTextIfType2();
                // The cast relies on prepareTask having made a FirstEntryTask when state 1 was
                // entered.
                FirstEntryTask task = (FirstEntryTask) currentTask;
                task.setText(text);
                break;
            }
            case 2:
            {
                StatisticsManager.getInstance().record(544);
                if (this.state != 2)
                {
                    this.state = 2;
                    prepareTask();
                    isStateSwitched = true;
                }
                attachToService();
                SecondEntryTask task = (SecondEntryTask) currentTask;
                task.setText(VoiceEntryManager.getInstance().getSecondEntryText());
                break;
            }
            case 3:
            {
                if (this.state != 3)
                {
                    this.state = 3;
                    prepareTask();
                    isStateSwitched = true;
                }
                attachToService();
                FourthEntryTask task = (FourthEntryTask) currentTask;
                task.setItems(VoiceEntryManager.getInstance().getFourthEntryItems());
                break;
            }
            default:
                break;
        }
        return isStateSwitched;
    }
    
    private void prepareTask()
    {
        // The task is reused only when its class fits the state, otherwise it is replaced. It is
        // attached to the service and candidate view on every call. In special theme mode, states
        // 3 and 1 also get flag 8 when the dictionary cleaner is blocked or not ready.
        if (state == 3)
        {
            if (currentTask == null || !(currentTask instanceof FourthEntryTask))
            {
                currentTask = new FourthEntryTask();
            }
            currentTask.attach(host.imeService, host.getCandidateView());
            DictCleaner dictCleaner = DictCleaner.getInstance();
            if (ThemeMode.isSpecialMode())
            {
                if (dictCleaner.isBlocked() || !dictCleaner.isReady())
                {
                    currentTask.setFlag(8);
                }
            }
        }
        else if (state == 1)
        {
            if (currentTask == null || !(currentTask instanceof FirstEntryTask))
            {
                currentTask = new FirstEntryTask();
            }
            currentTask.attach(host.imeService, host.getCandidateView());
            DictCleaner dictCleaner = DictCleaner.getInstance();
            if (ThemeMode.isSpecialMode())
            {
                if (dictCleaner.isBlocked() || !dictCleaner.isReady())
                {
                    currentTask.setFlag(8);
                }
            }
        }
        else if (state == 2)
        {
            if (currentTask == null || !(currentTask instanceof SecondEntryTask))
            {
                currentTask = new SecondEntryTask();
            }
            currentTask.attach(host.imeService, host.getCandidateView());
        }
        else if (currentTask != null)
        {
            // In state 0 the task is recycled and dropped, so a later switchState(0) reports no
            // switch and the next card state builds a fresh one.
            currentTask.recycle();
            currentTask = null;
        }
    }
    
    public byte getState()
    {
        // Checks run in priority order. If the space voice and the meeting entry are both shown, 3
        // wins.
        if (VoiceEntryManager.getInstance().isSpaceVoiceShown())
        {
            return 3;
        }
        if (VoiceEntryManager.getInstance().isMeetingEntryShown())
        {
            return 2;
        }
        if (VoiceEntryManager.getInstance().isBarSceneShown())
        {
            return 1;
        }
        return 0;
    }
    
    public View getCandView()
    {
        // Card states show the task's view, state 0 shows the host's view, and any other value
        // gives null.
        if (state == 3 || state == 1
                || state == 2)
        {
            return currentTask.getView();
        }
        if (state == 0)
        {
            return host.getCandidateView();
        }
        return null;
    }
    
    private boolean isSearchAllowed()
    {
        return host.isSearchAllowed();
    }
    
    public void resetState()
    {
        // Unlike onRelease, the task is kept, with its flag cleared to 0 and reset, and no view is
        // attached.
        state = 0;
        if (currentTask != null)
        {
            currentTask.setFlag(0);
            currentTask.reset();
        }
    }
}
