/*
 * Implements the handwriting panel interface by forwarding each call to a single delegate panel.
 * setMode chooses between an ImeHandWriteView and a HandWriteOverlayView, depending on the input
 * type and on the container that getSugContainer finds. While no delegate exists, every call does
 * nothing and queries return false, null or 0. showCandidates() ends the current delegate's life:
 * it shows the candidates, cleans the delegate and drops it, so only a later setMode with
 * recorrect set builds a new one.
 */
package com.baidu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.input.common.utils.RomUtil;

public class SugViewSwitcher implements HandWritingPanel {
    /**
     * Current panel; it is replaced only in setMode and cleared only in showCandidates.
     */
    private HandWritingPanel delegate;
    private Context mContext;

    public SugViewSwitcher(Context context) {
        mContext = context;
    }

    @Override
    public void showCandidates() {
        // Showing candidates is the last call a delegate gets before clean(); after this the
        // switcher is empty.
        if(delegate != null) {
            delegate.showCandidates();
            delegate.clean();
            delegate = null;
        }
    }

    @Override
    public void setMode(byte mode, boolean recorrect) {
        // A delegate is created or reused only when a handwriting file exists and recorrect is
        // set; otherwise the mode goes only to an existing delegate below.
        if(AppContext.hasHandWritingFile() && recorrect) {
            ViewGroup suggestionContainer = getSugContainer(mContext);
            // Input type 1 with a FrameLayout container uses ImeHandWriteView; any other case,
            // including a null container, uses HandWriteOverlayView.
            if(1 == AppContext.imeService.imeState.getTypeFlag() && suggestionContainer!= null &&
                    suggestionContainer instanceof FrameLayout) {
                // An existing view of the right kind is reused after hiding it and refreshing its
                // candidate rects; a view of the other kind is torn down through showCandidates
                // first.
                if(delegate != null && delegate instanceof ImeHandWriteView) {
                    delegate.setVisible(false);
                    ((ImeHandWriteView) delegate).updateCandidateRects();
                } else {
                    showCandidates();
                    delegate = new ImeHandWriteView(mContext, mode);
                }
            } else {
                // The same reuse rule applies to the overlay view.
                if(delegate != null && delegate instanceof HandWriteOverlayView) {
                    delegate.setVisible(false);
                } else {
                    showCandidates();
                    delegate = new HandWriteOverlayView(mContext, mode);
                }
            }
            // The soft view's event handler is re-pointed whenever a delegate is chosen,
            // so events go to the current panel.
            AppContext.imeService.softKeyboardView.eventHandler = delegate.getEventHandler();
        }
        // Runs after the choice above, so a newly created delegate also receives the mode.
        if(delegate != null) {
            delegate.setMode(mode, recorrect);
        }
    }

    @Override
    public void setOffset(int offset) {
        if(delegate != null) {
            delegate.setOffset(offset);
        }
    }

    @Override
    public void hideCandidates() {
        if(delegate != null) {
            delegate.hideCandidates();
        }
    }

    @Override
    public void updateCandidates() {
        if(delegate != null) {
            delegate.updateCandidates();
        }
    }

    @Override
    public boolean isDrawing() {
        if(delegate != null) {
            return delegate.isDrawing();
        }
        return false;
    }

    @Override
    public TraceEventHandler getEventHandler() {
        if(delegate != null) {
            return delegate.getEventHandler();
        }
        return null;
    }

    @Override
    public void clean() {
        if(delegate != null) {
            delegate.clean();
        }
    }

    @Override
    public boolean onTouch3(MotionEvent motionEvent) {
        if(delegate != null) {
            return delegate.onTouch3(motionEvent);
        }
        return false;
    }

    @Override
    public void setCleaning(boolean isCleaning) {
        if(delegate != null) {
            delegate.setCleaning(isCleaning);
        }
    }

    @Override
    public void onClear() {
        if(delegate != null) {
            delegate.onClear();
        }
    }

    @Override
    public void setTouchable(boolean touchable) {
        if(delegate != null) {
            delegate.setTouchable(touchable);
        }
    }

    @Override
    public boolean isShowing2() {
        return delegate != null && delegate.isShowing2();
    }

    @Override
    public boolean isTouchable() {
        return delegate != null && delegate.isTouchable();
    }

    @Override
    public void setHasDraw(boolean hasDraw) {
        if(delegate != null) {
            delegate.setHasDraw(hasDraw);
        }
    }

    /**
     * Returns the delegate's context, not mContext, so it is null until a delegate exists.
     */
    @Override
    public Context getContext() {
        if(delegate != null) {
            return delegate.getContext();
        }
        return null;
    }

    @Override
    public int getCandAreaHeight() {
        if(delegate != null) {
            return delegate.getCandAreaHeight();
        }
        return 0;
    }

    @Override
    public void setVisible(boolean visible) {
        if(delegate != null) {
            delegate.setVisible(visible);
        }
    }

    @Override
    public void setIsFromHw(byte fromHw) {
        if(delegate != null) {
            delegate.setIsFromHw(fromHw);
        }
    }

    @Override
    public byte getIsFromHw() {
        if(delegate != null) {
            return delegate.getIsFromHw();
        }
        return 0;
    }

    @Override
    public void setShouldClean(boolean shouldClean) {
        if(delegate != null) {
            delegate.setShouldClean(shouldClean);
        }
    }

    @Override
    public View getView() {
        return delegate != null ? delegate.getView() : null;
    }

    @Override
    public void onAttach(CandidateHelper helper) {
        if(delegate != null) {
            delegate.onAttach(helper);
        }
    }

    @Override
    public void onDetach(CandidateHelper helper) {
        if(delegate != null) {
            delegate.onDetach(helper);
        }
    }

    /**
     * Finds the view group that hosts the handwriting panel. In floating layout this is the
     * editor's handwriting container on special ROMs, or else the third ancestor of the candidates
     * container. Any exception there, or a docked layout, falls back to the third ancestor of the
     * keyboard view, and to null if that also fails. A null from the special-ROM path is returned
     * as it is, without the fallback.
     */
    static ViewGroup getSugContainer(Context context) {
        try {
            if (AppContext.isLayoutFlagOn()) {
                if (RomUtil.isSpecialRom()) {
                    return EditorUtil.getInstance(context).getHandWritingContainer();
                }
                return (ViewGroup) AppContext.imeService.candidatesContainer
                        .getParent().getParent().getParent();
            }
        } catch (Exception e) {
            // fall back to the keyboard view's container
        }
        try {
            return (ViewGroup) AppContext.imeService.getKeymapViewManager().getKeyboardView().getParent().getParent().getParent();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void refresh() {
        if (delegate != null) {
            delegate.refresh();
        }
    }
}
