package com.baidu;

import android.view.MotionEvent;

/**
 * Contract for one candidate-area state of the service, swapped in through changeCandState.
 */
public interface CandController extends StateHost
{
    void onShow();
    
    void onTouchEvent(MotionEvent event);
    
    void updateView();
    
    void attachView();
    
    void clickFloatMode();

    void clickGameFloatMode();
    
    void clickHardKeyboard();
    
    void clickSearch();
    
    void clickVoice(boolean fromUserHit);
    
    void onHide(boolean isChangeColor);
    
    void onDisplayChanged(boolean displayChanged);
    
    int getCandAreaHeight();

    void release();

    /**
     * Types used by controllers: standard is 1, default is 4, cancel is 6.
     */
    int getType();
    
    void onOther(boolean showSearchBox);
    
    void onSearchStart();
    
    void goToSearchService(SearchServiceParams searchParams);

    boolean isSearchAllowed();
    
    boolean isVoiceAllowed();
    
    boolean isDirectMode();
    
    boolean isMockOn();
    
    boolean isSearchServiceOn();

    /** Voice entry card shown in the candidate area; 0 is the plain candidate view. */
    byte getState();

    /** Goes back to the plain candidate view. */
    void resetState();

    /** Whether the candidate area is expanded over the keyboard. */
    boolean isExpanded();
}
