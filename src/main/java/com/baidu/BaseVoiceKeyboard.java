/*
 * Lays out and handles touches for a candidate bar that also hosts keys resolved by a subclass
 * through resolveKeyAt. bindNode builds its own node with state code 4, copying the bounds and
 * style of the supplied node when one is given, and sizes the bar from the font scale. A touch
 * either lands on the expanded candidate area, where it selects or scrolls candidates, or is
 * resolved to a key code; that code is held in pendingKeyCode during down and move, and left in
 * nextState when the finger lifts.
 */
package com.baidu;

import android.graphics.Rect;

/**
 * 按键基类之有候选栏
*
 */
public abstract class BaseVoiceKeyboard extends CandidateBar {
    /**
     * Key code under the finger during a gesture; cleared on every move and by resetFlags.
     */
    protected byte pendingKeyCode;
    protected boolean suppressed;
    int paddingTop;

    protected BaseVoiceKeyboard() {
    }

    protected abstract byte resolveKeyAt(int x, int y);

    @Override
    public final void bindNode(WidgetNode node) {
        WidgetNode widgetNode = new WidgetNode();
        widgetNode.stateCode = 4;
        widgetNode.bounds = new Rect();
        if (node != null) {
            widgetNode.bounds.set(node.bounds);
            widgetNode.style = node.style;
        }
        super.create(new AbstractKeyCell.InitParams(widgetNode, StyleConfig.current, KeyMapSkin.layerLevel, false));
        updateSizes();
        // Runs after updateSizes and replaces the shadowType it set with the candidate text size
        // plus the candidate margin; layoutFrame calls updateSizes again, which recomputes it.
        shadowType = (short) (candTextSize + InputCoreManager.candidateMargin);
    }

    private void updateSizes() {
        if (InputCoreManager.isTablet) {
            candTextSize = (short) ((int) (InputCoreManager.getFontSize() * 15.0f));
            paddingTop = (int) (InputCoreManager.getFontSize() * 30.0f);
            shadowType = (short) ((int) (InputCoreManager.getFontSize() * 15.0f));
            return;
        }
        // On a phone with font size 1.5 this yields candTextSize 28, paddingTop 60 and shadowType
        // 35 in portrait or 49 in landscape.
        candTextSize = (short) ((int) (InputCoreManager.getFontSize() * 18.666666f));
        paddingTop = (int) (InputCoreManager.getFontSize() * 40.0f);
        if (InputCoreManager.isPortrait) {
            shadowType = (short) ((int) (InputCoreManager.getFontSize() * 23.333334f));
        } else {
            shadowType = (short) ((int) (InputCoreManager.getFontSize() * 33.333332f));
        }
    }

    @Override
    public final boolean layoutFrame(int top) {
        updateSizes();
        SkinManager.getRenderer().setMode((byte) 2);
        SkinManager.getRenderer().setVisible(true);
        // The bar spans the full screen width from top down by paddingDp plus the candidate text
        // size.
        int barHeight = InputCoreManager.paddingDp + candTextSize;
        keyRect.left = 0;
        keyRect.top = top;
        keyRect.right = InputCoreManager.screenWidth;
        keyRect.bottom = top + barHeight;
        return true;
    }

    @Override
    public final boolean onTouchDown(int x, int y) {
        scrollLimit = x;
        animTimes[1] = System.currentTimeMillis();
        pendingKeyCode = 0;
        touchOnCandidates = false;
        // Candidate hit-testing is used only while the candidate view is expanded and the touch
        // lies in contentRect; every other touch is treated as a key press.
        if (!candView.isExpanded() || !contentRect.contains(x, y)) {
            nextState = resolveKeyAt(x, y);
            // A result of 0 means no key here, and returning false leaves the touch unhandled.
            if (nextState == 0) {
                return false;
            }
            // Code 16 selects the pinned item and stays in nextState; any other code moves into
            // pendingKeyCode and nextState is cleared until the finger lifts.
            if (nextState == 16) {
                selectPinned();
            } else {
                pendingKeyCode = nextState;
                nextState = 0;
            }
            selectedIndex = -1;
        } else {
            findIndexAt(x);
            // An index outside 0..candCount-1 counts as a miss and clears nextState.
            if (selectedIndex < 0 || selectedIndex >= candCount) {
                nextState = 0;
            } else {
                selectCurrent();
            }
            touchOnCandidates = true;
        }
        return true;
    }

    @Override
    public final boolean onTouchMove(int x, int y, int oldX) {
        pendingKeyCode = 0;
        if (touchOnCandidates) {
            // While dragging over candidates the horizontal delta from the previous x drives
            // scrolling.
            nextState = handleDelta(x - oldX);
        } else {
            nextState = resolveKeyAt(x, y);
            if (nextState != 0) {
                if (nextState == 16) {
                    releasePinned();
                } else {
                    pendingKeyCode = nextState;
                    nextState = 0;
                }
                selectedIndex = -1;
            }
        }
        return true;
    }

    @Override
    public final boolean onTouchUp(int x, int y) {
        if (touchOnCandidates) {
            nextState = handleEdgeScroll(x);
        }
        // A pending state keeps the press; a selected candidate keeps focus and gets focus flag 1;
        // otherwise the key under the lift point becomes nextState.
        if (nextState != 0) {
            resetFlags(false, true);
        } else if (selectedIndex >= 0) {
            resetFlags(true, false);
            focusState = FlagUtil.setFlag(focusState, (byte) 1);
        } else {
            nextState = resolveKeyAt(x, y);
            resetFlags(false, true);
        }
        return true;
    }

    @Override
    public final void resetFlags(boolean keepFocus, boolean keepPress) {
        super.resetFlags(keepFocus, keepPress);
        pendingKeyCode = 0;
    }

    @Override
    public final byte toDirection(int keyCode) {
        return keyToDirection(keyCode);
    }

    @Override
    protected final int measureCandidates() {
        int x = 0;
        int start = 0;
        // Lays out at most 9 candidates, advancing the start argument by 5 each time, stopping
        // early at the list end (which sets atStartEdge) or when layoutCandidate returns a
        // negative x because the row is full.
        for (int i = 0; i < 9; i++) {
            if (candView.isEnd(i)) {
                atStartEdge = true;
                break;
            }
            x = layoutCandidate(start, x, candView.getCandidate(i), 0, 0);
            if (x < 0) {
                break;
            }
            start += 5;
        }
        return getLastVisibleIndex();
    }

    @Override
    public boolean isDrawEnabled() {
        return false;
    }

    @Override
    public boolean hasSpaceKey() {
        return false;
    }
}
