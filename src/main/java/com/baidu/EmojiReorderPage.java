/*
 * Shows emoji candidates as bitmaps and lets the user drag one to a new slot while in center mode.
 * On each draw, pickUpSelected lifts the pressed emoji out of items into selectedLabel and blanks
 * its slot. onScroll then moves selectedRect with the finger, scrolls near the edges and shifts
 * neighbours so the blank follows the drag. setCenterMode(false) writes the label back into the
 * blank. Bitmaps come from bitmapCache keyed by label, so initBitmaps must run before any drawing,
 * and the final entry of items is never hit-tested, tagged or used as a drop target.
 */
package com.baidu;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.text.TextUtils;

import com.baidu.input_heisha.R;
import com.baidu.util.MiVibrateUtil;

import java.util.HashMap;

public class EmojiReorderPage extends CandidateList {

	private NinePatch pageBackgroundPatch;

	private NinePatch highlightPatch;

	private Resources resources;

	private AppModule pageState;

	/**
	 * Static, so the most recently picked-up label is shared by every instance; reset and clean
	 * set it back to null.
	 */
	public static String lastLabel;

	/**
	 * Slot of the dragged emoji in items. moveSelectedToPosition keeps it equal to the blank slot
	 * during a drag, and dropSelected writes the label back there.
	 */
	int selectedIndex;

	String selectedLabel;

	/**
	 * Screen rectangle of the dragged emoji. It is copied from pressedRect on the first
	 * center-mode draw and moved by onScroll; null means no drag is in progress.
	 */
	Rect selectedRect;

	private Bitmap deleteBitmap;

	private Bitmap deleteBgBitmap;

	/**
	 * This class only ever sets it to false, so drawDeleteHint shows the hint only for labels
	 * longer than one character.
	 */
	private boolean showHint;
	
	private Vibrator vibrator;

	/**
	 * Maps a label to its bitmap for drawLabel and drawDragged; a label with no entry is drawn as
	 * nothing.
	 */
	HashMap<String, Bitmap> bitmapCache;

	private Rect hintRect;
	
	/**
	 * Makes vibrateOnce fire once per drag; it is cleared when center mode ends and in clean.
	 */
	private boolean vibrated;

	/**
	 * Must run before the page is drawn, because drawLabel reads bitmapCache without a null check;
	 * clean sets it to null again.
	 */
	public final void initBitmaps() {
		bitmapCache = new HashMap<String, Bitmap>();
		deleteBitmap = BitmapFactory.decodeResource(
				AppContext.imeService.getResources(),
				R.drawable.emoji_pks_del);
		deleteBgBitmap = BitmapFactory.decodeResource(
				AppContext.imeService.getResources(),
				R.drawable.emoji_pks_del_bg);
	}

	@Override
	public boolean consumeScrollRequest() {
		return false;
	}

	@Override
	protected void drawCellBackground(Canvas canvas, boolean isPressed,
			Cell cell, int index) {
		// Only pressed, non-empty cells get the highlight, so the blank left by a lifted emoji is
		// never highlighted.
		if (cell == null || TextUtils.isEmpty(cell.label))
			return;
		if (isPressed && highlightPatch != null) {
			textPaint.setAlpha(255);
			highlightPatch.setPaint(textPaint);
			highlightPatch.draw(canvas, cell.rect);
		}
	}

	@Override
	protected void drawLabel(Canvas canvas, Cell cell, int index) {
		final String label = cell.label;
		if (label == null || label.length() <= 0)
			return;

		final Bitmap bitmap = bitmapCache.get(label);
		if (bitmap == null)
			return;

		final BitmapDrawable bd = new BitmapDrawable(resources, bitmap);

		final int bitmapWidth = bitmap.getWidth();
		final int bitmapHeight = bitmap.getHeight();
		// Ratio of bitmap size to cell size, measured against 80% of the cell height to leave
		// vertical margin (full height when the layout flag is on). Example: a 120x60 bitmap in a
		// 100x100 cell gives max(1.2, 60/80 = 0.75) = 1.2.
		float scaleRate = Math.max(bitmapWidth / (float) mCellWidth,
				bitmapHeight / (float) (mCellHeight * 0.8f));
		if(AppContext.isLayoutFlagOn()){
			scaleRate = Math.max(bitmapWidth / (float) mCellWidth,
					bitmapHeight / (float) (mCellHeight));
		}
		// A ratio above 1 shrinks the bitmap to fit, so 1.2 becomes 1/1.2 and 120x60 draws as
		// 100x50. Smaller bitmaps are enlarged by 1.2, 1.1 or 1.05 depending on how small they
		// are, and ratios from 0.9 to 1 keep their natural size.
		if (scaleRate > 1)
			scaleRate = 1f / scaleRate;
		else if (scaleRate < 0.7f)
			scaleRate = 1.2f;
		else if (scaleRate < 0.8f)
			scaleRate = 1.1f;
		else if (scaleRate < 0.9f)
			scaleRate = 1.05f;
		else
			scaleRate = 1f;
		// The chosen size is further scaled by the keyboard width relative to the screen width.
		scaleRate *= AppContext.getKeyboardWidth() / AppContext.screenWidth;

		final int scaleWidth = (int) (bitmapWidth * scaleRate);
		final int scaleHeight = (int) (bitmapHeight * scaleRate);
		// Halving the spare space centres the bitmap; in the 100x50 example the padding is 0
		// horizontally and 25 vertically.
		final int paddingLeft = ((int) mCellWidth - scaleWidth) >> 1;
		final int paddingTop = ((int) mCellHeight - scaleHeight) >> 1;

		final Rect bounds = new Rect(cell.rect.left + paddingLeft,
				cell.rect.top + paddingTop,
				scaleWidth + cell.rect.left + paddingLeft, scaleHeight
						+ cell.rect.top + paddingTop);
		textPaint.setAlpha(255);
		bd.setAlpha(textPaint.getAlpha());
		bd.setBounds(bounds);
		bd.draw(canvas);
	}

	@Override
	protected int findCellIndex(int x, int y) {
		int index = super.findCellIndex(x, y);
		// Hits on the last item are reported as no cell, so that item can never be pressed, picked
		// up or dragged.
		if(index == items.length - 1)
			index = -1;
		return index;
	}

	@Override
	public boolean canShowTags() {
		// Tags are offered for every pressed index except the last item's.
		return getPressedIndex() < items.length - 1;
	}

	/*
	 * @see com.baidu.CandidateList#drawWithOffset(android.graphics.Canvas, int,
	 * android.graphics.Rect)
	 */
	@Override
	public void drawWithOffset(Canvas canvas, int yOffset, Rect clip) {
		// Runs before the list draws so that the lifted emoji's slot is already blank in this
		// frame.
		pickUpSelected();
		super.drawWithOffset(canvas, yOffset, clip);
		canvas.restore();
		// The dragged emoji and the delete hint are drawn after the list so they appear on top of
		// it.
		drawDragged(canvas);
		drawDeleteHint(canvas);
	}

	/**
	 * Draws the background nine-patch into the clip area.
	 * 
	 * @see com.baidu.CandidateList#drawBackground(android.graphics.Canvas,
	 *      android.graphics.Rect)
	 */
	@Override
	protected void drawBackground(Canvas canvas, Rect clip) {
		if (canvas == null || clip == null)
			return;
		if (pageBackgroundPatch != null)
			pageBackgroundPatch.draw(canvas, clip);
	}

	/**
	 * Vibrates for 30 ms on the keymap view the first time a drag is drawn. The flag is set before
	 * the null checks, so a missing view still uses up the single vibration for this drag.
	 */
	private final void vibrateOnce() {
		if(this.vibrated)
			return;
		this.vibrated = true;
		if(AppContext.imeService == null 
				|| AppContext.imeService.getKeymapViewManager() == null)
			return;
		long millis = 30L;
		MiVibrateUtil.vibrate(AppContext.imeService.getKeymapViewManager().getKeymapView(), millis);
	}
	
	private final void drawDragged(Canvas canvas) {
		// On the first draw after entering center mode, the drag rectangle starts as a copy of the
		// pressed cell.
		if (selectedRect == null) {
			if (centerMode)
				selectedRect = new Rect(pressedRect);
		}
		if (selectedRect == null)
			return;
		vibrateOnce();
		// A translucent black box marks the dragged emoji. Unlike in drawLabel, the bitmap is only
		// shrunk to fit selectedRect and is never enlarged.
		textPaint.setColor(0x8e000000);
		canvas.drawRect(selectedRect, textPaint);
		final Bitmap bitmap = bitmapCache.get(selectedLabel);
		if (bitmap == null)
			return;
		final BitmapDrawable bd = new BitmapDrawable(resources, bitmap);

		final int bitmapWidth = bitmap.getWidth();
		final int bitmapHeight = bitmap.getHeight();

		final int cellWidth = selectedRect.width();
		final int cellHeight = selectedRect.height();
		float scaleRate = Math.max(bitmapWidth / (float) cellWidth,
				bitmapHeight / (float) cellHeight);
		if (scaleRate > 1)
			scaleRate = 1f / scaleRate;
		else
			scaleRate = 1f;
		final int scaleWidth = (int) (bitmapWidth * scaleRate);
		final int scaleHeight = (int) (bitmapHeight * scaleRate);
		final int paddingLeft = (cellWidth - scaleWidth) >> 1;
		final int paddingTop = (cellHeight - scaleHeight) >> 1;

		final Rect bounds = new Rect(selectedRect.left + paddingLeft,
				selectedRect.top + paddingTop,
				scaleWidth + selectedRect.left + paddingLeft, scaleHeight
						+ selectedRect.top + paddingTop);
		bd.setBounds(bounds);
		bd.draw(canvas);
	}

	/**
	 * Lifts the pressed emoji out of the list once per drag: while selectedLabel is set, later
	 * draws leave items untouched. The pressed state is cleared even when the pressed index is out
	 * of range.
	 */
	private final void pickUpSelected() {
		if (!centerMode)
			return;
		if (!TextUtils.isEmpty(selectedLabel))
			return;
		final int index = getPressedIndex();
		if (index > -1 && index < items.length) {
			selectedIndex = index;
			selectedLabel = items[index];
			clearShowHint(selectedLabel);
			lastLabel = selectedLabel;
			// Blanking the slot makes drawLabel skip it, which leaves a gap where the emoji was.
			items[index] = "";
		}
		clearPressed();
	}

	private final void onSelectionCleared() {
	}

	private final void clearShowHint(String item) {
		showHint = false;
	}

	@Override
	public void setCenterMode(boolean centerMode) {
		super.setCenterMode(centerMode);
		// Leaving center mode ends the drag: the rectangle is discarded, the label goes back into
		// items and vibration is re-armed for the next drag.
		if (!centerMode) {
			selectedRect = null;
			dropSelected();
			vibrated = false;
		} else {
			clearSelection();
		}
	}

	/**
	 * Does nothing when no label is held. Otherwise it puts the label into the current blank slot
	 * and selects that slot.
	 */
	private final void dropSelected() {
		if (TextUtils.isEmpty(selectedLabel))
			return;
		if (selectedIndex > -1 && selectedIndex < items.length) {
			items[selectedIndex] = selectedLabel;
			selectedLabel = null;
			onSelectionCleared();
			setSelectedIndex(selectedIndex);
		}

	}

	/*
	 * @see com.baidu.CandidateList#onScroll(int, int, int, int)
	 */
	@Override
	public void onScroll(int orgX, int orgY, int curX, int curY) {
		// While dragging, the rectangle moves by the finger's offset instead of the list
		// scrolling.
		if (centerMode && selectedRect != null) {
			selectedRect.offset(curX - orgX, curY - orgY);
			final Rect visibleRect = new Rect(selectedRect);
			final Rect cellArea = new Rect(bounds);
			// The cell area used for edge checks is bounds with viewportLength taken off its right
			// side.
			cellArea.right -= this.viewportLength;
			// A rectangle dragged wholly outside the cell area neither scrolls the list nor
			// reorders items.
			if (!visibleRect.intersect(cellArea))
				return;
			if (selectedRect.left < bounds.left
					|| selectedRect.right > cellArea.right) {
				int scrollDir = 0;
				// maxScroll is the most negative scroll offset. Example: 10 cells of width 100 in
				// a 600-wide area give -(1000 - 600) = -400.
				final int maxScroll = -(mCellWidth * items.length - cellArea
						.width());
				// Scrolls one cell toward the edge being crossed, clamped to the range [maxScroll,
				// 0]. Example: at -350 moving right, a full step would reach -450, so the step is
				// cut to -50.
				if (this.scrollPosition <= 0 && this.scrollPosition >= maxScroll) {
					scrollDir = selectedRect.left <= cellArea.left ? mCellWidth
							: -mCellWidth;
					if (this.scrollPosition + scrollDir > 0)
						scrollDir = -this.scrollPosition;
					else if ((this.scrollPosition + scrollDir) < maxScroll)
						scrollDir = maxScroll - this.scrollPosition;
					super.onScroll(this.lastX, this.lastY, this.lastX + scrollDir,
							this.lastY);
					this.touchActive = false;
				}
			}
			moveSelectedToPosition();
			return;
		}
		super.onScroll(orgX, orgY, curX, curY);
	}

	/*
	 * @see com.baidu.CandidateList#reset()
	 */
	@Override
	public void reset() {
		super.reset();
		selectedLabel = null;
		selectedRect = null;
		hintRect = null;
		lastLabel = null;
	}

	/**
	 * Moves the blank to the cell under the centre of the dragged rectangle's visible part,
	 * shifting the items in between. Example: dragging from slot 2 to slot 5 copies items 3, 4 and
	 * 5 down one place and blanks slot 5. Targets past length - 2 are refused, so the last item
	 * never moves.
	 */
	private final void moveSelectedToPosition() {
		if (!centerMode || selectedRect == null)
			return;
		final Rect visibleRect = new Rect(bounds);
		if (!visibleRect.intersect(selectedRect))
			return;
		int position = indexAt(visibleRect.centerX(), visibleRect.centerY());
		if (position < 0 || position > (items.length - 2))
			return;
		if (position > selectedIndex) {
			for (int i = selectedIndex; i < position; ++i) {
				items[i] = items[i + 1];
			}
		} else {
			for (int i = selectedIndex; i > position; --i) {
				items[i] = items[i - 1];
			}
		}
		items[position] = "";
		selectedIndex = position;
	}

	/*
	 * @see com.baidu.CandidateList#onTouchRelease(int, int)
	 */
	@Override
	public void onTouchRelease(int x, int y) {
		// In center mode a release only reselects the blank slot and records the touch point;
		// super.onTouchRelease is not called.
		if (centerMode) {
			setSelectedIndex(selectedIndex);
			this.touchX = x;
			this.touchY = y;
			return;
		}
		super.onTouchRelease(x, y);
	}

	private final void drawDeleteHint(Canvas canvas) {
		if (TextUtils.isEmpty(selectedLabel))
			return;
		if (selectedLabel.length() <= 1 && !showHint)
			return;
		if (selectedRect == null)
			return;
		if (centerMode) {
			initHintRect();
			if (hintRect == null)
				return;
			textPaint.setColor(0xbf000000);
			canvas.drawRect(hintRect, textPaint);

			final int left = hintRect.left;
			final int right = hintRect.right;

			if (deleteBgBitmap != null) {
				Rect testRect = new Rect(hintRect);
				// The delete background spans the hint's width, and it is drawn only while the
				// dragged rectangle overlaps the hint area.
				if (testRect.intersect(selectedRect)) {
					int top = 0;
					int bottom = top + deleteBgBitmap.getHeight();
					final BitmapDrawable bd = new BitmapDrawable(resources,
							deleteBgBitmap);
					final Rect bounds = new Rect(left, top, right, bottom);
					bd.setBounds(bounds);
					bd.draw(canvas);
				}
			}
			if (deleteBitmap == null)
				return;
			final BitmapDrawable bd = new BitmapDrawable(resources, deleteBitmap);

			final int bitmapWidth = deleteBitmap.getWidth();
			final int bitmapHeight = deleteBitmap.getHeight();

			final int cellWidth = hintRect.width();
			final int cellHeight = hintRect.height();
			// The delete icon is shrunk, if needed, to fit the hint rectangle and centred in it;
			// it is never enlarged.
			float scaleRate = Math.max(bitmapWidth / (float) cellWidth,
					bitmapHeight / (float) cellHeight);
			if (scaleRate > 1)
				scaleRate = 1f / scaleRate;
			else
				scaleRate = 1f;
			final int scaleWidth = (int) (bitmapWidth * scaleRate);
			final int scaleHeight = (int) (bitmapHeight * scaleRate);
			final int paddingLeft = (cellWidth - scaleWidth) >> 1;
			final int paddingTop = (cellHeight - scaleHeight) >> 1;

			final Rect bounds = new Rect(hintRect.left + paddingLeft,
					hintRect.top + paddingTop,
					scaleWidth + hintRect.left + paddingLeft, scaleHeight
							+ hintRect.top + paddingTop);
			bd.setBounds(bounds);
			bd.draw(canvas);
		}
	}

	/**
	 * Computed once and kept until reset or clean sets it to null. It spans the keyboard's left to
	 * right edges and the top quarter of the screen height, less the navigation bar when that bar
	 * is enabled and miniMapMode is positive. Example: a screen height of 1920 gives a bottom of
	 * 480.
	 */
	private final void initHintRect() {
		if(hintRect == null){
			hintRect = new Rect();
			hintRect.left = AppContext.keyboardLeft;
			hintRect.right = AppContext.keyboardRight;
			hintRect.top = 0;
			int bottomHeight = AppContext.screenHeight;
			
			if (AppContext.navigationBarEnabled && AppContext.miniMapMode > 0) {
				bottomHeight = bottomHeight - NavigationBarHelper.getBottom();
			}
			
			hintRect.bottom = hintRect.top + (bottomHeight >> 2);
		}
	}

	/**
	 * Drops every reference and leaves center mode; initBitmaps must run again before this page is
	 * drawn.
	 */
	public final void clean() {
		pageState = null;
		highlightPatch = null;
		pageBackgroundPatch = null;
		resources = null;
		lastLabel = null;
		bitmapCache = null;
		selectedLabel = null;
		selectedRect = null;
		hintRect = null;
		deleteBitmap = null;
		deleteBgBitmap = null;
		vibrator = null;
		centerMode = false;
		vibrated = false;
	}
}
