/*
 * Touch handling for the swipe suggestion bar. onTouchDown sorts a press into the expanded panel
 * or a bar action and sets panelTouched, touchScrolled, pressed and longPressed. onTouchMove and
 * onTouchUp read those flags, so for one gesture the three calls must arrive in that order.
 */
package com.baidu;

public final class SwipeSuggestionView extends SuggestionBaseView {
	/**
	 * 处理按下事件
	 * 
	 * @param px 当前触摸点横坐标
	 * @param py 当前触摸点纵坐标
	 * @return 是否处理了该事件
	 */
	@Override
	public final boolean onTouchDown(int px, int py) {
		scrollLimit = px;
		touchScrolled = false;
		resetSelection();
		animTimes[1] = System.currentTimeMillis();

		panelTouched = false;
		longPressed = false;
		pressed = false;
		if (candView.isExpanded() && contentRect.contains(px, py)) {
			findIndexAt(px);
			if (selectedIndex >= 0 && selectedIndex < candCount) {
				selectCurrent();
			} else {
				nextState = 0;
			}
			panelTouched = true;
		} else {
			nextState = getTouchAction(px, py);
			if (nextState == 0) {
				return false;
			}
			// A cell hit with hitIndex set turns the gesture into a scroll; codes 1 and 22 are
			// kept only as pressed and longPressed, and nextState is cleared.
			if (nextState == 16) {
				if (hitIndex >= 0) {
					touchScrolled = true;
				}
				selectPinned();
			} else {
				pressed = nextState == 1;
				longPressed = nextState == 22;
				nextState = 0;
			}
			selectedIndex = -1;
		}
		return true;
	}

	@Override
	public final boolean onTouchMove(int x, int y, int val) {
		pressed = false;
		if (panelTouched) {
			nextState = handleDelta(x - val);
		} else if (touchScrolled) {
			candScrollOffset = applyOffset(x - val);
			resetSelection();
			nextState = 20;
		} else {
			nextState = getTouchAction(x, y);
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
		return true;
	}

	@Override
	public final boolean onTouchUp(int x, int y) {
		if (panelTouched) {
			nextState = handleEdgeScroll(x);
		}
		// Checked after the panel case, so a scroll's bounce result replaces the edge-scroll
		// result.
		if (touchScrolled) {
			nextState = computeBounce();
		}
		if (nextState != 0) {
			resetFlags(false, true);
		} else {
			// A selected candidate ends the gesture with focus flag 1 set; otherwise the up point
			// is classified again.
			if (selectedIndex >= 0) {
				resetFlags(true, false);
				focusState = FlagUtil.applyFlag(focusState, (byte) 1);
			} else {
				nextState = getTouchAction(x, y);
				resetFlags(false, true);
			}
		}
		return true;
	}

	@Override
	public final byte getCodeAt(int evt) {
		return keyToDirection(evt);
	}
}
