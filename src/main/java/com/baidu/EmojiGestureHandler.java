/*
 * Tracks a touch from press through drag to release and turns it into a nextState code for a
 * suggestion view. onPress picks one of two modes: a press inside the content area while the
 * candidate view is expanded selects a candidate, and any other press is resolved with
 * resolveKeyAt. onDrag uses the touchInContent and touchScrolled flags that onPress set. onClick
 * settles nextState from edge scrolling or bounce, or from the selected candidate, and resets the
 * flags. The constructor ignores its isTablet argument.
 */
package com.baidu;

public final class EmojiGestureHandler extends SuggestionBaseView {

    public EmojiGestureHandler(boolean isTablet) {
    }


    @Override
    public final boolean onPress(int x, int y) {
        lastTouchX = x;
        touchScrolled = false;
        // Slot 1 of animTimes holds the press time.
        animTimes[1] = System.currentTimeMillis();

        resetSelection();
        pressed = false;
        touchInContent = false;
        longPressed = false;
        // With the candidate source expanded, a press inside the content area hits a candidate. An index outside
        // 0..candCount-1 leaves nextState at 0.
        if (candView.isExpanded() && contentRect.contains(x, y)) {
            findIndexAt(x);
            if (selectedIndex >= 0 && selectedIndex < candCount) {
                selectCurrent();
            } else {
                nextState = 0;
            }
            touchInContent = true;
        } else {
            // A key code of 0 means no key here, and returning false leaves the touch unhandled;
            // code 16 with a valid hitIndex turns the gesture into a scroll.
            nextState = resolveKeyAt(x, y);
            if (nextState == 0) {
                return false;
            } else if (nextState == 16) {
                if (hitIndex >= 0) {
                    touchScrolled = true;
                }
                selectPinned();
            } else {
                // Only the booleans keep codes 1 and 22; nextState is cleared so a plain key press
                // leaves no pending state.
                pressed = nextState == 1;
                longPressed = nextState == 22;
                nextState = 0;
            }
            selectedIndex = -1;
        }
        return true;
    }

    @Override
    public final boolean onDrag(int x, int y, int oldX) {
        pressed = false;
        if (touchInContent) {
            // Only the horizontal movement since the last event is passed on; the y coordinate is
            // ignored in both scroll paths.
            nextState = handleDelta(x - oldX);
        } else {
            if (touchScrolled) {
                candScrollOffset = scrollStatus(x - oldX);
                resetSelection();
                // Scrolling drops any selection, so a release after a scroll cannot also select a
                // candidate.
                nextState = 20;
            } else {
                nextState = resolveKeyAt(x, y);
                if (nextState == 0) {
                    return false;
                }
                if (nextState == 16) {
                    releasePinned();
                } else {
                    pressed = nextState == 1;
                    nextState = 0;
                }
                selectedIndex = -1;
            }
        }
        return true;
    }

    @Override
    public final boolean onClick(int x, int y) {
        // A bounce result from a scroll overrides the edge-scroll result, since it is computed
        // second.
        if (touchInContent) {
            nextState = handleEdgeScroll(x);
        }
        if (touchScrolled) {
            nextState = computeBounce();
        }

        // A pending state wins over a selection; with neither, the key under the release point is
        // resolved.
        if (nextState != 0) {
            resetFlags(false, true);
        } else {
            if (selectedIndex >= 0) {
                resetFlags(true, false);
                focusState = FlagUtil.setFlag(focusState, (byte) 1);
            } else {
                nextState = resolveKeyAt(x, y);
                resetFlags(false, true);
            }
        }
        return true;
    }

    @Override
    public final byte getHitType(int keyCode) {
        return keyToDirection(keyCode);
    }
}
