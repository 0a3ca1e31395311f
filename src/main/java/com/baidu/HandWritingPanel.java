/*
 * Operations of a handwriting panel view: touch input, showing and refreshing candidates, drawing
 * and cleaning state, touchability, visibility and layout offsets, plus access to its
 * TraceEventHandler. It extends ComposingHandler.Listener and redeclares that interface's three
 * methods.
 */
package com.baidu;

import android.view.View;

import android.content.Context;
import android.view.MotionEvent;

public interface HandWritingPanel extends ComposingHandler.Listener {
    boolean onTouch3(MotionEvent event);

    void onClear();

    boolean isShowing2();

    void hideCandidates();

    void updateCandidates();

    void showCandidates();

    boolean isDrawing();

    void setMode(byte mode, boolean flag);

    boolean isTouchable();

    void setTouchable(boolean touchable);

    void setVisible(boolean visible);

    Context getContext();

    void setIsFromHw(byte isFromHw);

    byte getIsFromHw();

    void setHasDraw(boolean hasDraw);

    /**
     * Handler for reset, cancel, timeout checks and commit of the strokes drawn on this panel.
     */
    TraceEventHandler getEventHandler();

    int getCandAreaHeight();

    void setOffset(int offset);

    void setShouldClean(boolean shouldClean);

    void setCleaning(boolean cleaning);

    void clean();

    void refresh();

    /** The panel's view. */
    View getView();

    /** Called when the panel is put into / taken out of the keyboard. */
    void onAttach(CandidateHelper helper);

    void onDetach(CandidateHelper helper);
}
