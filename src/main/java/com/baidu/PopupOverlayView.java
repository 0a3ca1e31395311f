/*
 * Draws the candidate painter's content inside a non-touchable popup window. showPopup places the
 * window one row above the parent view and sizes it to display width by row height, and dismiss
 * hides it.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;

/**
 * 绘制悬浮泡泡的控件
 *
 */
public final class PopupOverlayView extends View {

	private AnchorPopupWindow	popupWindow	= null;
	private Paint				paint		= new SystemFontTextPaint();

	public PopupOverlayView(View parent, int floatRowHeight) {
		super(parent.getContext());
		if (popupWindow == null) {
			popupWindow = new AnchorPopupWindow(this);
			popupWindow.setAnimationStyle(0);
			popupWindow.setTouchable(false);
			popupWindow.setOutsideTouchable(false);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// Alpha is 255 or 204 depending on flag 4, then scaled by the floating alpha when
		// isLayoutFlagOn holds: 204 with a floating alpha of 128 gives 102.
		if (AppContext.flagBoolArray[4]) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(204);
		}
		if (AppContext.isLayoutFlagOn()) {
			paint.setAlpha(paint.getAlpha() * FloatCandUtil.getAlpha() / 255);
		}
		AppContext.imeService.candidateView.candidatePainter.draw(canvas, paint);
		// Restored to full alpha after the candidates so the touch hint is drawn opaque.
		paint.setAlpha(255);
		if (AppContext.imeService.candidateView.touchHintPainter.isActive()) {
			AppContext.imeService.candidateView.touchHintPainter.draw(canvas, 0, getHeight());
		}
	}

	public final void showPopup(View parent, int realRowHeight) {
		int y;
		// Shows only over an attached, visible parent; update runs on every call so an already
		// showing popup still moves and resizes.
		if (popupWindow != null && parent != null && parent.getWindowToken() != null && parent.isShown()) {
			y = -realRowHeight;
			if (!popupWindow.isShowing()) {
				if (AppContext.imeService.getCurentState().getType() == 0) {
					AppContext.imeService.changeCandState(AppContext.imeService.getStandardCandState());
				}
				popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, y);
			}
			popupWindow.update(0, y, AppContext.displayWidth, realRowHeight);
			postInvalidate();
		}
	}

	public final void dismiss() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.update(0, 0);
				popupWindow.dismiss();
			}
		}
	}
}
