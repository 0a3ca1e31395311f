/*
 * Shows a single paste button above the candidate bar. onPrepare builds the clickable image view.
 * onLayout styles the text paint, picks and tints a background bitmap, and places the view inside
 * the popup through margins. The inner view then draws the label over that bitmap. onPrepare must
 * run before onLayout, because onLayout writes into the view that onPrepare creates. onRelease
 * drops that view again.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.baidu.input_heisha.R;
import com.baidu.util.GraphicsLibrary;

public class AboutPopup extends ArrowPopupBase {

	private static final DisplayMetrics displayMetrics = InputCoreManager.getAppContext().getResources().getDisplayMetrics();
	private final int textColor = Color.parseColor("#778398");
	private PasteImageView imageView;
	private Paint paint = new SystemFontTextPaint();
	private String text;
	private float textOffset;
	private float arrowWidth2;
	private float pasteMargin;

	public AboutPopup(ImePopupContainer popup) {
		super(popup);
	}

	@Override
	protected void onPrepare() {
		imageView = new PasteImageView(InputCoreManager.getAppContext());
		// The popup is dismissed first, then the current input connection is asked to paste. The
		// statistic is counted only when the clipboard holds non-empty text.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (InputCoreManager.popupContainer.isShowing()) {
					InputCoreManager.popupContainer.dismiss();
				}
				InputCoreManager.imeService.getCurrentInputConnection()
						.performContextMenuAction(android.R.id.paste);
				CharSequence str = ClipboardUtils.getClipboardText(InputCoreManager.getAppContext());
				if (!TextUtils.isEmpty(str)) {
					StatisticsManager.getInstance().addCount(598);
				}
			}
		});
	}

	@Override
	protected void onCreateViews() {

	}

	@Override
	protected void onLayout() {
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setTextSize(InputCoreManager.textDensity * 14);
		text = InputCoreManager.getAppContext().getResources().getString(R.string.bt_paste);
		// Pixel sizes come from the static display metrics. At density 2, the 4, 8 and 13 dp
		// values become 8, 16 and 26 pixels.
		pasteMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
		textOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
		arrowWidth2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, displayMetrics);
		float strWidth = paint.measureText(text);
		float buttonH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, displayMetrics);
		Bitmap arrowView;
		int leftOffset;
		int cursorOffset = 0;
		// A positive cursor offset can only come from the search-service state, and the cast
		// expects that state whenever the service is on. Otherwise the offset stays 0 and the
		// original background is used.
		if (InputCoreManager.imeService != null && InputCoreManager.imeService.isSearchServiceOn()) {
			SearchServiceCandState state = (SearchServiceCandState) InputCoreManager.imeService.getCurentState();
			cursorOffset = state.getSearchEditorBar().getCursorOffset();
		}
		// With a cursor offset, the background is shifted left by one arrow width: cursorOffset
		// 200 px and arrowWidth2 26 px give leftOffset 174.
		if (cursorOffset > 0) {
			arrowView = BitmapFactory.decodeResource(InputCoreManager.getAppContext()
					.getResources(), R.drawable.search_service_paste_pop_bkg);
			// In night mode, the white bitmap and the text colour both go through the same
			// night-mode conversion, so the two stay matched.
			if (!ImeSettings.nightMode) {
				imageView.setImageBitmap(arrowView);
				paint.setColor(textColor);
			} else {
				imageView.setImageBitmap(GraphicsLibrary.getBitmapByColor(
						arrowView, GraphicsLibrary.changeToNightMode(0xffffffff)));
				paint.setColor(GraphicsLibrary.changeToNightMode(textColor));
			}
			leftOffset = (int) (cursorOffset - arrowWidth2);
		}
		else {
			arrowView = BitmapFactory.decodeResource(InputCoreManager.getAppContext()
					.getResources(), R.drawable.search_service_paste_ori_bkg);
			if (!ImeSettings.nightMode) {
				imageView.setImageBitmap(arrowView);
				paint.setColor(textColor);
			} else {
				imageView.setImageBitmap(GraphicsLibrary.getBitmapByColor(
						arrowView, GraphicsLibrary.changeToNightMode(0xffffffff)));
				paint.setColor(GraphicsLibrary.changeToNightMode(textColor));
			}
			leftOffset = cursorOffset;
		}
		// w is an 80 dp lift. The top margin raises the view w above the keyboard and candidate
		// bar, and the bottom margin adds the same w back.
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, displayMetrics);
		// The horizontal margins leave room for the label plus two arrow widths. With screen 1080,
		// label 56, margin 8, arrow 26 and leftOffset 174, the left margin is 182 and the right is
		// 790, leaving 108 = 56 + 52.
		lp.setMargins((int) pasteMargin + leftOffset,
				InputCoreManager.totalHeight - InputCoreManager.keyboardHeight - InputCoreManager.candidateHeight - w,
				(int) (InputCoreManager.screenWidth - strWidth - pasteMargin - 2 * arrowWidth2) - leftOffset,
				(int) (InputCoreManager.keyboardHeight + InputCoreManager.candidateHeight - buttonH + w));
		popup.addView(imageView, lp);
	}

	@Override
	protected void onUpAt(int x, int y) {
		if (InputCoreManager.popupContainer.isShowing()) {
			InputCoreManager.popupContainer.dismiss();
		}
	}

	@Override
	protected int measureBodyHeight(int widthMeasureSpec) {
		return 0;
	}

	@Override
	protected void drawContent(Canvas can) {
	}

	@Override
	protected void onRelease() {
		// Once this is null, onLayout needs another onPrepare before it can run.
		imageView = null;
	}

	@Override
	public boolean isSwipeEnabled() {
		return false;
	}

	class PasteImageView extends ImageView {

		public PasteImageView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			FontMetrics m = paint.getFontMetrics();
			// The label starts one arrow width in, matching the arrowWidth2 space reserved on each
			// side in onLayout.
			float offsetX = arrowWidth2;
			// The baseline is half the rounded-up text height plus the shared shift and the 8 dp
			// offset. With ascent -28 and descent 7 at density 2, that is 17.5 + shift + 16.
			double offsetY = Math.ceil(m.descent - m.ascent) / 2.0 + InputCoreManager.fontBaselineShift + textOffset;
			canvas.drawText(text, offsetX, (float) offsetY, paint);
		}
	}
}
