/*
 * Draws a message bubble inside a PopupWindow placed over a token view: a grey label, the message
 * title cut to fit, a close icon and an arrow pointing at a horizontal position. Callers run init
 * first to load bitmaps, strings, rectangles and the paint, then setMsgInfo and setPosition, which
 * lays out the rectangles. showArrow opens the popup, and updatePopup lays it out again and keeps
 * it on screen. A touch down picks the close or title area, and the next touch up marks the
 * MsgInfo done or handled, records it in MsgCacheManager and closes the popup.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.input_heisha.R;

/**
 * 自定义的提示消息view
 */
public class MsgArrowView extends View {
	private static final byte TOUCH_NONE = 0;
	private static final byte TOUCH_CONTENT = 1;
	private static final byte TOUCH_CANCEL = 2;

	private PopupWindow popup;
	private MsgInfo msgInfo;

	private NinePatch bgPatch;
	private Bitmap arrowBitmap;
	private Bitmap closeBitmap;
	private String label;
	private String omitText;
	private String displayText;

	private Rect bgRect;
	private Rect arrowRect;
	private Rect titleRect;
	private Rect closeRect;

	/**
	 * Pixel x the arrow points at; the popup is centred on it unless that would push the bubble
	 * past the right screen edge.
	 */
	private int position;
	private Paint textPaint;
	private View tokenView;
	/**
	 * Area pressed by the last ACTION_DOWN; ACTION_UP acts on this area, not on where the finger
	 * lifts, and resets it.
	 */
	private byte touchState;

	public MsgArrowView(Context context) {
		super(context);
		popup = new PopupWindow(this, 0, 0);
		popup.setOutsideTouchable(false);
		// The popup starts untouchable, and showArrow turns touch on.
		popup.setTouchable(false);
		popup.setBackgroundDrawable(null);
		popup.setClippingEnabled(false);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		touchState = TOUCH_NONE;
	}

	public void init() {
		if (bgPatch == null) {
			Bitmap bgImage = BitmapFactory.decodeResource(InputCoreManager.getApplication()
					.getResources(), R.drawable.msg_back);
			// Built once: the chunk is overwritten in four-byte groups from offset 48, then the
			// NinePatch is made from the image's alpha mask instead of its colours.
			byte[] chunk = bgImage.getNinePatchChunk();
			for (int i = 48; i < chunk.length;) {
				chunk[i++] = 1;
				chunk[i++] = 0;
				chunk[i++] = 0;
				chunk[i++] = 0;
			}
			Bitmap alpha = bgImage.extractAlpha();

			bgPatch = new NinePatch(alpha, chunk, null);
		}

		if (arrowBitmap == null) {
			arrowBitmap = BitmapFactory.decodeResource(InputCoreManager
					.getApplication().getResources(), R.drawable.msg_arrow);
		}

		if (closeBitmap == null) {
			closeBitmap = BitmapFactory.decodeResource(InputCoreManager
					.getApplication().getResources(), R.drawable.msg_cancel);
		}

		if (label == null) {
			label = InputCoreManager.getApplication().getString(
					R.string.arrow_msg_label);
		}

		if (omitText == null) {
			omitText = InputCoreManager.getApplication().getString(
					R.string.arrow_msg_omit);
		}

		if (bgRect == null) {
			bgRect = new Rect();
		}

		if (arrowRect == null) {
			arrowRect = new Rect();
		}

		if (closeRect == null) {
			closeRect = new Rect();
		}

		if (titleRect == null) {
			titleRect = new Rect();
		}
		if (textPaint == null) {
			textPaint = new Paint();
		}
	}

	public void setMsgInfo(MsgInfo inf) {
		this.msgInfo = inf;
	}

	public void setPosition(int position) {
		this.position = position;
		layoutContent();
	}

	public void setTokenView(View view) {
		tokenView = view;
	}

	/**
	 * Requires init to have run, since textPaint and the rectangles are used without null checks;
	 * logicWidth starts at 190 dp and loses the close icon, label and title widths, leaving the
	 * free space.
	 */
	private void layoutContent() {
		float logicWidth = 190 * InputCoreManager.density;
		if (closeBitmap != null) {
			logicWidth -= closeBitmap.getWidth();
		}

		if (label != null) {
			textPaint.setTextSize(13 * InputCoreManager.density);
			logicWidth -= textPaint.measureText(label);
		}

		String content = null;
		if (msgInfo != null) {
			content = msgInfo.getTitle();
		}
		if (content != null) {
			textPaint.setTextSize(13 * InputCoreManager.density);
			logicWidth -= textPaint.measureText(content);
		}

		// At density 2 the budget is 380 px; with a 40 px close icon, a 60 px label and a 200 px
		// title, 80 px remain and the bubble is 440 - 80 = 360 px wide, while a 300 px title
		// leaves -20, so the bubble takes the full 440 px and the title is cut.
		if (logicWidth < 0) {
			// 显示省略号
			bgRect.set(0, 0, (int) (220 * InputCoreManager.density),
					(int) (31 * InputCoreManager.density));

			// The title width is added back and the ellipsis width removed, leaving the room for
			// the cut title; the loop stops at the first prefix wider than that room, and the
			// prefix one character shorter is kept before omitText is appended.
			logicWidth += textPaint.measureText(content);
			if (omitText != null) {
				logicWidth -= textPaint.measureText(omitText);
			}

			int i;
			for (i = 0; i < content.length(); i++) {
				if (logicWidth < textPaint.measureText(content.substring(0, i))) {
					break;
				}
			}
			displayText = content.substring(0, i - 1) + omitText;
		} else {
			bgRect.set(0, 0,
					(int) (220 * InputCoreManager.density - logicWidth),
					(int) (31 * InputCoreManager.density));
			displayText = content;
		}

		if (arrowBitmap != null) {

			// arrowX is the left edge of an arrow centred under the bubble plus 12.5 dp; when
			// position lies right of it the arrow sits at the bubble's centre, otherwise it starts
			// 12.5 dp left of position.
			int arrowX = (int) (12.5f * InputCoreManager.density
					+ (bgRect.width() >> 1) - (arrowBitmap.getWidth() >> 1));

			if (arrowX < position) {
				arrowRect.set(
						bgRect.centerX() - (arrowBitmap.getWidth() >> 1),
						bgRect.bottom,
						bgRect.centerX() + (arrowBitmap.getWidth() >> 1),
						bgRect.bottom + arrowBitmap.getHeight());
			} else {
				arrowX = (int) (position - 12.5f * InputCoreManager.density);
				arrowRect
						.set(arrowX, bgRect.bottom, arrowX
								+ (arrowBitmap.getWidth() >> 1), bgRect.bottom
								+ arrowBitmap.getHeight());
			}
		}

		// The close area is the bubble's right end, 10 dp plus the icon width wide, and the title
		// area is everything left of it; onTouchEvent tests against these two rectangles.
		int right = (int) (bgRect.right - 10 * InputCoreManager.density - closeBitmap
				.getWidth());
		if (closeBitmap != null) {
			closeRect.set(right, bgRect.top, bgRect.right, bgRect.bottom);
		}
		titleRect.set(bgRect.left, bgRect.top, right, bgRect.bottom);
	}

	@Override
	public void draw(Canvas canvas) {
		// Layers are drawn in order: arrow, background patch, close icon, then the label and title
		// on top.
		super.draw(canvas);

		if (arrowBitmap != null) {
			canvas.drawBitmap(arrowBitmap, arrowRect.left, arrowRect.top, null);
		}

		if (bgPatch != null) {
			bgPatch.draw(canvas, bgRect);
		}

		if (closeBitmap != null) {
			canvas.drawBitmap(closeBitmap, closeRect.left, bgRect.top
					+ (bgRect.height() - closeBitmap.getHeight()) / 2, null);
		}

		float x = bgRect.left + 10 * InputCoreManager.density;
		if (label != null) {
			float fontSize = 13 * InputCoreManager.density;
			textPaint.setTextSize(fontSize);
			textPaint.setColor(0xffbfbfbf);
			// Adding a third of the font size to the vertical centre places the baseline so the
			// text looks centred, and the title then starts right after the label's measured
			// width.
			canvas.drawText(label, x,
					bgRect.centerY() + fontSize / 3, textPaint);

			x += textPaint.measureText(label);
		}

		if (displayText != null) {
			float fontSize = 13 * InputCoreManager.density;
			textPaint.setTextSize(fontSize);
			textPaint.setColor(0xffffffff);
			canvas.drawText(displayText, x, bgRect.centerY() + fontSize / 3,
					textPaint);
		}
	}
	
	public void showArrow() {
		setVisibility(View.VISIBLE);
		if (popup != null) {
			// The popup opens only when the token view has a window token and is shown, but touch
			// is enabled, the position updated and the event logged on every call.
			if (!popup.isShowing() && null != tokenView) {
				if (null != tokenView.getWindowToken() && tokenView.isShown())
					popup.showAtLocation(tokenView, Gravity.NO_GRAVITY, 0, 0);
			}
			popup.setTouchable(true);
			updatePopup();
		}
		
		if (msgInfo != null) {
			StatManager.getInstance().addEvent(50067, msgInfo.getId());
		}
	}

	public void updatePopup() {
		if (popup != null && tokenView != null) {
			int x = position;
			int y = 0;
			int width = 0;
			int height = 0;
			// The arrow height is read before layoutContent runs again, so it comes from the
			// previous layout.
			if (arrowRect != null) {
				height += arrowRect.height();
			}

			if (bgRect != null) {
				layoutContent();
				x -= bgRect.width() >> 1;
				width += bgRect.width();
				height += bgRect.height();
				
				// With a 1080 px screen, position 1000 and a 360 px bubble, distance 80 is under
				// half the width, 180, so offset is 100: the popup starts at 720 and ends at the
				// screen edge, and the arrow moves 100 px right to keep pointing at 1000.
				int distance = InputCoreManager.screenWidth - position;
				if (distance < bgRect.width()/2) {
					int offset = (bgRect.width()/2 - InputCoreManager.screenWidth + position);
					x -= offset;
					arrowRect.offset(offset, 0);
				}
			}

			// Only the left edge is clamped, and y stays 0 relative to the token view.
			if (x < 0) {
				x = 0;
			}
			
			popup.update(tokenView, x, y, width, height);
		}
	}

	public void hidePopup() {
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = super.onTouchEvent(event);
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Close is tested before title; Rect.contains excludes the right edge, so the two
			// areas do not overlap, and a down outside both is still consumed.
			if (closeRect.contains(x, y)) {
				touchState = TOUCH_CANCEL;
				invalidate();
				return true;
			} else if (titleRect.contains(x, y)) {
				touchState = TOUCH_CONTENT;
				invalidate();
				return true;
			} else {
				touchState = TOUCH_NONE;
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			byte pre = touchState;
			touchState = TOUCH_NONE;
			switch (pre) {
			case TOUCH_NONE:
				break;
			// A title tap marks the message handled and runs its click. The close icon marks it
			// done. In both cases MsgCacheManager records it as shown and the popup closes.
			case TOUCH_CONTENT:
				if (msgInfo != null) {
					MsgCacheManager.getInstance().addShownMsgInfo(msgInfo);
					msgInfo.setHandled(true);
					msgInfo.handleClick();
				}
				hidePopup();
				break;
			case TOUCH_CANCEL:
				if (msgInfo != null) {
					MsgCacheManager.getInstance().addShownMsgInfo(msgInfo);
					msgInfo.setDone(true);
				}
				hidePopup();
				break;
			}
			return true;
		}

		return consume;
	}

	/**
	 * True once the current message was closed or its title tapped, and false when no message is
	 * set.
	 */
	public boolean hasAction() {
		if (msgInfo != null) {
			return msgInfo.isDone() || msgInfo.isHandled();
		}
		return false;
	}

	public boolean isPopupShowing() {
		if (popup != null) {
			return popup.isShowing();
		}
		return false;
	}

	public MsgInfo getCurrInfo() {
		return msgInfo;
	}
}
