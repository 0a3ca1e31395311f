/*
 * Draws candidate cells for a cell list and reports cell events with the current show type. onInit
 * sets the lock state and page from the view type, then rebuilds data. drawCellString sends each
 * CoreString to an icon, emoji or text path. drawFittedText shrinks text that is too wide for the
 * cell and wraps it onto two lines if it still doesn't fit, adds an optional skin marker, and
 * restores the paint's size and alignment at the end of its text path. Cloud results at index -18
 * are drawn by the cloud output service instead.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.pub.CoreString;

public final class CandidateDrawer extends CellListView {

	@Override
	protected final void onInit() {
		// Each handled type sets selectionLocked, mirrors it into stateFlags[6] and calls
		// initData. Type 2 selects the page one index lower after the rebuild, and type 4 selects
		// the current index before it.
		switch (type) {
		case 2:
			selectionLocked = !AppContext.stateFlags[9];
			AppContext.stateFlags[6] = selectionLocked;
			initData();
			pageNavigator.select(InputSettings.getCurrentIndex() - 1);
			break;
		case 3:

			selectionLocked = true;
			AppContext.stateFlags[6] = selectionLocked;
			initData();
			selectionLocked = true;
			AppContext.stateFlags[6] = selectionLocked;
			initData();
			break;

		case 4:
			pageNavigator.select(InputSettings.getCurrentIndex());
			selectionLocked = !AppContext.stateFlags[9];
			AppContext.stateFlags[6] = selectionLocked;
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	protected final void drawCellString(Canvas canvas, final Rect r, CoreString str) {
		if (str == null) {
			return;
		}
		Bitmap icon = null;
		// Unavailable cells and index -27 get an icon instead of text, but only indices -17 and
		// -12 load one, so other cells on this path draw nothing.
		if (!str.isAvailable() || -27 == str.index) {
			int idx = str.index;
			if (idx == -17 || idx == -12) {
				AppContext.stateFlags[61] = true;
				if (str.index == -12) {
					textPaint.setAlpha(136);
				}
				icon = KeyMapSkin.getIcon((byte) 1);
			}
			if (icon != null) {
				// Halving with >> 1 centers the icon; for example, a 20-pixel icon in a cell
				// centered at x=50 starts at x=40.
				canvas.drawBitmap(icon, r.centerX() - (icon.getWidth() >> 1), r.centerY() - (icon.getHeight() >> 1),
						textPaint);
			}
		} else {
			if (str.isEmoji()) {
				// Flag 8 sends the emoji through the emoji package manager by value and index;
				// other emoji are drawn by index alone.
				if (str.hasFlag((short) 8)) {
					AppContext.emojiPkgManager.drawEmoji(str.value, str.index, canvas, textPaint, r, true);
				} else {
					final BitmapRenderer renderer = BitmapRenderer.getInstance();
					renderer.draw(str.index, canvas, textPaint, r);
				}
			} else {
				drawFittedText(canvas, r, str, textPaint);
			}
		}
	}

	private final void drawFittedText(Canvas canvas, final Rect r, CoreString str, Paint paint) {
		if (null == canvas || null == r || null == str || !str.isAvailable() || null == paint)
			return;
		float oldTextSize = paint.getTextSize();
		paint.setTextSize(textSize);
		Align oldAlign = paint.getTextAlign();
		Bitmap sp = null;
		int spWidth = 0;
		int spHeight = 0;
		if (str.hasFlag((short) 1) || str.isContractAssociate()) {
			sp = KeyMapSkin.getIcon((byte) 7);
		} else {
			if (str.need2MarkCloudCache())
				sp = KeyMapSkin.getIcon((byte) 0);
		}
		// Usable width is the cell minus a stateByteK margin on each side, and minus twice the
		// marker width if there is a marker; for example, 100 - 8 - 20 = 72.
		int w = r.width() - (AppContext.stateByteK << 1);
		if (sp != null) {
			spWidth = sp.getWidth();
			spHeight = sp.getHeight();
			w -= (spWidth << 1);
		}
		int textX = r.centerX();
		int textY = r.centerY() + (textSize >> 1) - AppContext.stateByteK;
		int spY = Math.max(r.top + AppContext.stateByteK, textY - textSize - spHeight);
		if (str.index == -18) {
			CloudOutputService svr = CloudDataManager.getInstance().getResult();
			if (svr != null) {
				int iGapAllW = r.width() - svr.getDrawingAreaWidth(paint, r);
				// Centers the cloud drawing when it fits and otherwise pins it at the left margin.
				// A copy of paint is used so that the shared paint keeps its alignment.
				int iStartX = (iGapAllW < 0) ? (r.left + AppContext.stateByteK) : (r.left + iGapAllW / 2);
				Paint temp = new SystemFontTextPaint();
				temp.set(paint);
				temp.setTextAlign(Align.LEFT);
				int holderColor = paint.getColor();
				svr.draw(canvas, iStartX, textY, r, temp, false,
						KeyMapSkin.defaultStyle != null ? KeyMapSkin.defaultStyle.textColor : holderColor);
				return;
			}
		}
		String val = str.value;
		float tw = paint.measureText(val);
		if (tw > w) {
			// Second size tier is half the cell height minus the margin, kept below textSize; for
			// example, an 80-pixel cell with margin 4 gives 36, which is capped to 30 - 4 = 26.
			int newSize = (r.height() >> 1) - AppContext.stateByteK;
			if (newSize >= textSize) {
				newSize = textSize - AppContext.stateByteK;
			}
			paint.setTextSize(newSize);
			textY = r.centerY() + (newSize >> 1) - AppContext.stateByteK;
			spY = Math.max(r.top + AppContext.stateByteK, textY - newSize - spHeight);
			tw = paint.measureText(val);
			if (tw > w) {
				// split over two lines; the second ends with "..." when the text is too long
				int WW = (int) paint.measureText(String.valueOf('田'));
				// fullSize holds when half the text width plus one wide character exceeds w; only
				// then is the second line cut short with an ellipsis.
				boolean fullSize = (WW + ((int) tw >> 1)) > w;
				StringBuilder cutStr = new StringBuilder();
				textY = r.centerY() - AppContext.stateByteK;
				spY = Math.max(r.top + AppContext.stateByteK, textY - newSize - spHeight);
				char[] buf = new char[1];
				int iCount = 0;
				int idx = 0;
				int bound = 0;
				// Each character is appended only after the next measurement still stays under w,
				// so the last character measured stays in buf and starts the second line. ASCII
				// characters are measured one by one, and all others count as WW.
				while ((idx += bound) < w) {
					if (iCount >= val.length()) {
						break;
					}
					if (buf[0] != 0) {
						++iCount;
						cutStr.append(buf[0]);
					}
					if (iCount >= val.length()) {
						break;
					}
					buf[0] = val.charAt(iCount);
					if (buf[0] > 0 && buf[0] < 0x80) {
						bound = (int) paint.measureText(buf, 0, 1);
					} else {
						bound = WW;
					}
				}
				tw = paint.measureText(cutStr.toString());
				canvas.drawText(cutStr.toString(), textX, textY, textPaint);
				paint.setTextAlign(Align.LEFT);
				textY += newSize;
				// The second line is left-aligned at the x where the centered first line starts,
				// so both lines share a left edge.
				textX = r.centerX() - ((int) tw >> 1);
				cutStr.delete(0, cutStr.length());
				if (fullSize) {
					// Space is reserved for the ellipsis and the left offset, and idx starts at WW
					// to leave one wide character of slack.
					w -= (int) paint.measureText("...") + (textX - r.left);
					bound = 0;
					idx = WW;
					while (!((idx += bound) >= w || iCount >= val.length())) {
						if (buf[0] != 0) {
							++iCount;
							cutStr.append(buf[0]);
						}
						if (iCount >= val.length()) {
							break;
						}
						buf[0] = val.charAt(iCount);
						bound = (int) paint.measureText(buf, 0, 1);
					}
					cutStr.append("...");
				} else {
					// The rest of the string, starting with the character held in buf, goes whole
					// onto the second line.
					cutStr.append(val.substring(iCount));
				}
				canvas.drawText(cutStr.toString(), textX, textY, paint);
			} else {
				canvas.drawText(val, textX, textY, paint);
			}
		} else {
			canvas.drawText(val, textX, textY, paint);
		}

		if (null != sp) {
			// The marker sits just right of the centered width tw, which is the first line's width
			// when the text wraps.
			canvas.drawBitmap(sp, r.centerX() + ((int) tw >> 1), spY, paint);
		}

		paint.setTextAlign(oldAlign);
		paint.setTextSize(oldTextSize);
	}

	@Override
	protected void onCellEvent(AccessibilityHelper.CandidateCallback callback, CoreString item, int index) {
		callback.onCandidate(CandidateShowEvent.getInstance().getCurrentType(), item, index);
	}
}
