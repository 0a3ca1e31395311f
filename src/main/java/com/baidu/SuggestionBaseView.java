/*
 * Shared behavior for suggestion candidate bars. It decides when the gradient background shows and
 * lays out up to 16 candidates. It also maps a touch to an action code (22 action cell, 1 right
 * panel, 16 candidate cell, 0 none) that subclasses' touch handlers act on.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.input.pub.CoreString;

public abstract class SuggestionBaseView extends CandidateBar {
	
	protected boolean isSuggestionVisible() {
		if (!isScaled || ! AppContext.imeService.imeState.isActive()) {
			return false;
		}
		if (AppContext.imeService.imeFlags.handWriteOn) {
			return true;
		} else if (candView.isExpanded()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 逐个布局候选词，遇到末尾或布局失败时停止
	 */
	@Override
	protected int layoutCandidates() {
		int level = 0;
		CoreString wstr;
		int start = 0;
		// Each candidate advances start by 5; layout stops at the end marker, which also sets
		// atStartEdge, or on a negative level. Only in SwipeSuggestionView does a candidate whose
		// index is 0 get baseSize as an extra argument.
		for (byte index = 0; index < 16; index ++) {
			if (candView.isEnd(index)) {
				atStartEdge = true;
				break;
			}
			wstr = candView.getCandidate(index);
			level = layoutCandidate(start, level, wstr,
					this instanceof SwipeSuggestionView && wstr != null && wstr.index == 0 ? (int) baseSize : 0, 0);
			if (level < 0) {
				break;
			}
			start += 5;
		}
		return getLastVisibleIndex();
	}	
	
	/**
	 * 根据当前触摸点坐标判断用户的触发行为
	 *
	 * @param px 当前触摸点横坐标
	 * @param py 当前触摸点纵坐标
	 * @return 触发行为代码，未命中时返回0
	 */
	protected byte getTouchAction(int px, int py) {
		//智能预测开启时，检查操作格是否被点中
		if (AppContext.imeService.getSmartPredictor().isActive()) {
			// Checked first, so the action cell wins over the right panel and the other cells.
			Rect rect = null;
			if (cellRects != null && actionCellIndex >= 0 && actionCellIndex < cellRects.length) {
				rect = cellRects[actionCellIndex];
			}
			if (rect != null && rect.contains(px, py)) {
				return 22;
			}
		}

		if (hasRightPanel && candCount > 0 && rightRect.contains(px, py)) {
			return 1;
		}
		if (hitCell(px, py)) {
			// With a space key, only a press on the space cell runs hitTest on px; presses on
			// other cells clear the selection.
			if (hasSpaceKey()) {
				if (pressedIndex == spaceCellIndex) {
					hitTest(px);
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

	@Override
	protected void drawContent(Canvas canvas) {
		if (isSuggestionVisible()) {
			if (scrollerHelper == null) {
				scrollerHelper = new GradientBackground();
			}
			scrollerHelper.init(false);
			scrollerHelper.draw(canvas, keyRect);
		}
		if (AppContext.imeService.getSmartPredictor().isActive()) { //智能预测开启时
			drawSmartPredictor(canvas , paint);
		} else {
			if (hasRightPanel) {
				drawSelection(canvas);
			}
		}
	}
}
