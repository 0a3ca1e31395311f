package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.baidu.facemoji.input.SuggestedWords;
import com.baidu.input.ime.params.enumtype.FacadeState;

/**
 * Shows up to three suggested words side by side in the candidate bar, draws them, and turns
 * touches into selection, scrolling or commits. Drawing and hit testing both use getWordRect and
 * getWordInfo, which give the whole bar to a single suggestion and skip slots that have no
 * suggestion. The touch handlers share selectedIndex, nextState, panelTouched, touchScrolled and
 * pressed. onTouchDown picks the mode, onTouchMove updates it, and onTouchUp either resets the
 * flags or commits the selected word.
 */
public final class ThreeWordSuggestionView extends SuggestionBaseView {
	private Rect candidatesRect;
	private Rect[] itemRects;

	private int size() {
		return isEmpty() ? 0 : getSuggestions().size();
	}

	private SuggestedWords getSuggestions() {
		return candView == null ? null : candView.getSuggestions();
	}

	private boolean isEmpty() {
		return (getSuggestions() == null) || getSuggestions().isEmpty();
	}

	@Override
	public boolean layoutFrame(int maxContentWidth) {
		boolean fit = super.layoutFrame(maxContentWidth);
		// initData reads keyRect, so it runs after the superclass layout.
		initData();
		return fit;
	}

	private void initData() {
		int left = AppContext.candBarLeft + AppContext.candPadding;
		int right = AppContext.candBarRight - AppContext.candPadding;
		int top = AppContext.candBarTop - AppContext.candBarOffset;
		int bottom = top + keyRect.height();
		candidatesRect = new Rect(left, top, right, bottom);
		itemRects = new Rect[3];
		// Integer division leaves any remainder uncovered at the right. With left 10 and right
		// 311, the slots cover 10–110, 110–210 and 210–310.
		final int subLength = ((right - left) / 3);
		for (int i = 0; i < itemRects.length; i++) {
			itemRects[i] = new Rect(subLength * i + left, top, subLength * (i + 1) + left, bottom);
		}
	}

	@Override
	public boolean isDrawEnabled() {
		// This returns the superclass result only when there are no suggestions; with any
		// suggestion present it returns false.
		final boolean empty = isEmpty();
		if (!empty) {
			return false;
		} else {
			return super.isDrawEnabled();
		}
	}

	@Override
	protected void drawWords(Canvas canvas, Rect keys) {
		ClipUtil.clipTo(canvas, keys, candidatesRect);
		for (int i = 0; i < 3; i++) {
			if ((getWordInfo(i) == null) || (getWordRect(i) == null)) {
				continue;
			}
			final Rect wordRect = getWordRect(i);
			final String word = getWordInfo(i).getWord();
			final boolean selected = selectedIndex == i && AppPrefValues.enableHighlight && scrollState == 0 &&
					word != null;
			if (facadeNormal != null) {
				facadeNormal.drawFacade(canvas, paint, wordRect, FacadeState.NORMAL, KeyMapSkin.layerLevel != 0 ? (byte) 1 :
						(byte) 0);
			}
			if (selected) {
				isAutoCorrectIndex(i);
				final int c = pressedTextColor;
				// When pressedTextColor is 0 the selection is drawn as a pressed facade; otherwise
				// it is a filled rect in that colour.
				if (c == 0) {
					if (facadeNormal != null) {
						facadeNormal.drawFacade(canvas, paint, wordRect, FacadeState.PRESSED, (byte) 0);
					}
				} else {
					paint.setColor(c);
					canvas.drawRect(wordRect, paint);
				}
			}
			int tColor;
			if (selected) {
				// The auto-correct slot uses the pressed colour pair, and the other slots use the
				// normal pair.
				tColor = isAutoCorrectIndex(i) ? pressedFillColor : normalFillColor;
			} else {
				tColor = isAutoCorrectIndex(i) ? pressedStrokeColor : normalStrokeColor;
			}
			paint.setColor(tColor);
			paint.setAntiAlias(true);

			drawWord(canvas, paint, wordRect, word);
		}
	}

	private void drawWord(final Canvas canvas, Paint paint, Rect keys, final String word) {
		CharSequence str = word;
		paint.setTextScaleX(1.0f);
		// Example: in a 100-wide slot, text measuring 150 needs scale 100/180, which is clamped to
		// 0.7. Remeasured at 126 it still overflows, so it is ellipsized in the middle. The
		// ellipsize call requires paint to be a TextPaint.
		float adjustedLength = paint.measureText(word, 0, word.length()) * 1.2f;
		float widthLimit = keys.width();
		if (adjustedLength > widthLimit) {
			float scale = widthLimit / adjustedLength;
			if (scale < 0.7f) {
				scale = 0.7f;
			}
			paint.setTextScaleX(scale);
			adjustedLength = paint.measureText(word, 0, word.length()) * 1.2f;
			if (adjustedLength > widthLimit) {
				str = TextUtils.ellipsize(word, (TextPaint) paint, widthLimit, TextUtils.TruncateAt.MIDDLE);
			}
		}
		drawText(canvas, str.toString(), keys, 0.9f, paint, true);
	}

	private Rect getWordRect(int index) {
		Rect rect;
		if (size() == 1) {
			rect = candidatesRect;
		} else {
			rect = itemRects[index];
		}
		return rect;
	}

	private boolean isAutoCorrectIndex(int index) {
		// Only slot 1 can be the auto-correct slot, and only when there are at least two
		// suggestions.
		return index == 1 && size() > 1 && getSuggestions().mWillAutoCorrect;
	}

	private int findWordIndexAt(int x, int y) {
		for (int i = 0; i < 3; i++) {
			if ((getWordRect(i) == null) || (getWordInfo(i) == null)) {
				continue;
			}
			if (getWordRect(i).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected final void drawContent(Canvas canvas) {
		if (isSuggestionVisible()) {
			if (scrollerHelper == null) {
				scrollerHelper = new GradientBackground();
			}
			scrollerHelper.init(false);
			scrollerHelper.draw(canvas, keyRect);
		}
		if (hasRightPanel) {
			drawSelection(canvas);
		}
	}

	private boolean selectWordAt(int x, int y) {
		int index = -1;
		selectedIndex = -1;
		pressedIndex = 0;
		// pressedIndex is reset to 0 and selectedIndex gets the slot index or -1; the method
		// returns false in every case.
		index = findWordIndexAt(x, y);
		selectedIndex = (short) index;
		return false;
	}

	@Override
	public final boolean onTouchDown(int x, int y) {
		scrollLimit = x;
		touchScrolled = false;
		resetSelection();
		animTimes[1] = System.currentTimeMillis();

		panelTouched = false;
		pressed = false;
		if (candView.isExpanded() && candidatesRect.contains(x, y)) {
			selectWordAt(x, y);
			if (selectedIndex >= 0 && selectedIndex < candCount) {
				selectCurrent();
			} else {
				nextState = 0;
			}
			panelTouched = true;
		} else {
			// A result of 0 leaves the touch unconsumed. A result of 16 is a cell hit, and it
			// marks a scroll when hitIndex is set. A result of 1, the right panel, only sets
			// pressed.
			nextState = getTouchAction(x, y);
			if (nextState == 0) {
				return false;
			}
			if (nextState == 16) {
				if (hitIndex >= 0) {
					touchScrolled = true;
				}
				selectPinned();
			} else {
				pressed = nextState == 1;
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
			// A drag that started on a hit cell moves candScrollOffset and reports state 20.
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
		if (touchScrolled) {
			// A bounce result overrides the panel result. Any nonzero state clears the flags
			// without committing a word.
			nextState = computeBounce();
		}
		if (nextState != 0) {
			resetFlags(false, true);
		} else {
			if (selectedIndex >= 0) {
				resetFlags(true, false);
				final SuggestedWords.SuggestedWordInfo info = getWordInfo(selectedIndex);
				if (info != null) {
					AppContext.latinManager.pickSuggestionManually(info);
				}
			} else if (candView.isExpanded() && candidatesRect.contains(x, y)) {
				// Lifting inside the expanded bar with no selection returns without resetting the
				// flags.
				return true;
			} else {
				nextState = getTouchAction(x, y);
				resetFlags(false, true);
			}
		}
		return true;
	}

	private SuggestedWords.SuggestedWordInfo getWordInfo(int index) {
		return size() > index ? getSuggestions().getInfo(index) : null;
	}

	@Override
	public final byte getCodeAt(int evt) {
		return keyToDirection(evt);
	}

	@Override
	protected final byte getTouchAction(int x, int y) {
		// The right panel counts only when it exists and there are candidates. A cell hit updates
		// the space-key or selection state before returning 16, and any other touch clears the
		// selection and returns 0.
		if (hasRightPanel && candCount > 0 && rightRect.contains(x, y)) {
			return 1;
		}
		if (hitCell(x, y)) {
			if (hasSpaceKey()) {
				if (pressedIndex == spaceCellIndex) {
					hitTest(x);
				} else {
					resetSelection();
				}
			} else {
				updateSelectedRect();
			}
			return 16;
		}
		resetSelection();
		return 0;
	}
}
