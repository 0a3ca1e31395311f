/*
 * Shows a floating label naming the keyboard's current scene above the candidate bar, and fades it
 * in. onPrepare creates the label view and reads padding from its nine-patch background. onLayout
 * sizes and places the view from the scene text and that padding, then schedules the fade-in
 * through handler. SceneTextView draws the text inside the padded area. The static sceneShowing
 * flag is set and cleared through uiHandler and reset on release, and a touch down dismisses the
 * popup.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout.LayoutParams;

import com.baidu.input_heisha.R;

public class VisibilityFlag extends ArrowPopupBase {
	private static final int TEXT_COLOR = Color.parseColor("#5c697a");
	/**
	 * Static, so the flag is shared by every instance. Message 2 sets it, and message 3 or
	 * onRelease clears it.
	 */
	public static boolean sceneShowing = false;
	private Rect textBounds;
	private int[] patchPadding3;
	private SceneTextView sceneView;

	/**
	 * Guards message 0 so the fade-in starts at most once per instance, even if onLayout runs
	 * again. Nothing resets it.
	 */
	private boolean started = false;

	/**
	 * Message 2 marks the scene as shown and asks the keyboard view to redraw. Message 3 only
	 * clears the flag.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					sceneShowing = true;
					InputCoreManager.imeService.softKeyboardView.getView().postInvalidate();
				break;
				case 3:
					sceneShowing = false;
				break;
				default:
				break;
			}
		};
	};

	/**
	 * Message 0 makes the label visible and starts the fade-in, whose fill-after keeps the final
	 * frame. Message 5 dismisses the popup.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					if (started) {
						return;
					}
					started = true;
					Animation anim = AnimationUtils.loadAnimation(InputCoreManager.imeService.getApplicationContext(),
							R.anim.scene_explicit);
					anim.setFillAfter(true);
					sceneView.setVisibility(View.VISIBLE);
					sceneView.startAnimation(anim);
					break;
				case 5:
					popup.dismiss();
					break;
			}
		};
	};

	public VisibilityFlag(ImePopupContainer popup) {
		super(popup);
	}

	/**
	 * Loaded on first use and then kept for all instances.
	 */
	private static String[] sceneNames;

	private String getSceneText() {
		int img_id = -1;
		int scene_type = InputCoreManager.imeService.uiState.getCurrentScene();
		// Maps the scene flag to its index in R.array.scene_explicit
		switch (scene_type) {
			case 1:
				img_id = 0;
				break;
			case 2:
				img_id = 1;
				break;
			case 4:
				img_id = 2;
				break;
			case 8:
				img_id = 3;
				break;
			case 16:
				img_id = 4;
				break;
			case 32:
				img_id = 5;
				break;
			case 64:
				img_id = 6;
				break;
			case 128:
				img_id = 7;
				break;
			case 256:
				img_id = 8;
				break;
			case 512:
				img_id = 9;
				break;
			case 1024:
				img_id = 10;
				break;
		}
		// Any value that is not one of these single-bit flags, including 0 or a combination of
		// bits, yields an empty label.
		if (img_id == -1) {
			return "";
		}
		if (sceneNames == null) {
			sceneNames = imeService.getResources().getStringArray(R.array.scene_explicit);
		}
		return sceneNames[img_id];
	}

	@Override
	protected void onDownAt(int x, int y) {
		// Both handlers are null after onRelease, hence the checks. The flag-clearing message is
		// sent before the dismiss message.
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(3);
		}
		if (handler != null) {
			handler.sendEmptyMessage(5);
		}
	}

	@Override
	protected void onPrepare() {

		sceneView = new SceneTextView(InputCoreManager.imeService.getApplicationContext());
		sceneView.setBackgroundResource(R.drawable.float_scene);
		Bitmap bg = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.float_scene);
		byte[] patchChunk = bg.getNinePatchChunk();

		// Padding stored in the chunk as left, right, top, bottom
		patchPadding3 = new int[4];
		// Each value is a little-endian 16-bit number built from two unsigned bytes of the chunk.
		// onLayout uses indices 0 and 2 for width and indices 1 and 3 for height.
		patchPadding3[0] = (patchChunk[12] & 0xff) | ((patchChunk[13] & 0xff) << 8);
		patchPadding3[2] = (patchChunk[16] & 0xff) | ((patchChunk[17] & 0xff) << 8);
		patchPadding3[1] = (patchChunk[20] & 0xff) | ((patchChunk[21] & 0xff) << 8);
		patchPadding3[3] = (patchChunk[24] & 0xff) | ((patchChunk[25] & 0xff) << 8);

		// The decoded bitmap is needed only for its chunk; the view set its own background from
		// the resource above.
		bg.recycle();

	}

	@Override
	protected void onCreateViews() {
	}

	@Override
	protected void onLayout() {

		// Reused so that repeated onLayout calls do not allocate a new Rect.
		if (textBounds == null) {
			textBounds = new Rect();
		}

		// Narrow layouts use a left padding of 5 instead of 22, scaled by getScale like the other
		// sizes.
		int paddingLeft = !InputCoreManager.narrowLayout ? 22 : 5;
		Paint paint = new SystemFontTextPaint();
		paint.setTextSize(InputCoreManager.getScale() * 12);
		FontMetrics fontMetrics = paint.getFontMetrics();
		textBounds.left = (int) (InputCoreManager.leftEdge + paddingLeft * InputCoreManager.getScale());
		textBounds.top = (int) (this.getViewHeight() - InputCoreManager.keyboardHeight
				- InputCoreManager.candidateHeight - InputCoreManager.getScale() * 45);

		// The width is the text width plus 8 scaled units and padding on each side. At scale 2,
		// with left 44, text 48 and padding 10 on each side, right is 44+48+26+26 = 144.
		textBounds.right = (int) (textBounds.left + paint.measureText(getSceneText())
				+ (8 * InputCoreManager.getScale() + patchPadding3[0]) + (8 * InputCoreManager.getScale() + patchPadding3[2]));
		textBounds.bottom = (int) (textBounds.top + 16 * InputCoreManager.getScale() + patchPadding3[1] + patchPadding3[3]
				+ Math.ceil(fontMetrics.descent - fontMetrics.ascent));
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Both vertical margins are offset by patchPadding3[3], moving the box down by that
		// amount. The right margin is measured from the view width.
		lp.setMargins(textBounds.left, textBounds.top + patchPadding3[3], getViewWidth() - textBounds.right,
				this.getViewHeight() - textBounds.bottom - patchPadding3[3]);
		// Clearing first keeps a single label in the popup when onLayout repeats. The view starts
		// hidden until message 0 shows it.
		popup.removeAllViews();
		popup.addView(sceneView, lp);
		sceneView.setVisibility(View.GONE);
		popup.postInvalidate();
		// With a custom skin, the keyboard is first redrawn with sceneShowing set, and the fade-in
		// waits 800 ms. Otherwise the fade-in starts at once.
		if (SkinManager.getInstance().isCustomSkin()) {
			uiHandler.sendEmptyMessage(2);
			handler.sendEmptyMessageDelayed(0, 800);
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onPointerDown(MotionEvent event) {
	}

	@Override
	protected void onPointerMove(MotionEvent event) {

	}

	class SceneTextView extends View {

		private Paint paint;

		public SceneTextView(Context context) {
			super(context);
			this.paint = new SystemFontTextPaint();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			paint.setColor(TEXT_COLOR);
			paint.setAntiAlias(true);
			paint.setTextSize(12 * InputCoreManager.getScale());
			String text = getSceneText();
			// The same left padding and edge as in onLayout are added to the text width. If the
			// total exceeds the popup width, the text shrinks to 80% of 12 scaled units.
			int paddingLeft = !InputCoreManager.narrowLayout ? 22 : 5;
			if (text != null) {
				float w = paddingLeft * InputCoreManager.getScale() + InputCoreManager.leftEdge + paint.measureText(text);
				if (w > VisibilityFlag.this.getViewWidth()) {
					paint.setTextSize(12 * InputCoreManager.getScale() * 0.8f);
				}
			}
			paint.setTextAlign(Align.CENTER);

			FontMetrics m = paint.getFontMetrics();
			// With centre alignment, x is the middle of the text: 8 scaled units plus left padding
			// plus half the text width.
			float x = (int) (8 * InputCoreManager.getScale()) + patchPadding3[0] + paint.measureText(text) / 2;
			double top = 8 * InputCoreManager.getScale() + patchPadding3[1];
			double halfHeight = Math.ceil(m.descent - m.ascent) / 2.0;
			// The baseline adds half the rounded-up font height and half the integer text size to
			// the padded top, then removes the shared shift. At scale 2, with padding 4, height 28
			// and size 24, this gives 20+14+12 = 46 minus the shift.
			float y = (int) (top + halfHeight)
					+ ((int) paint.getTextSize() >> 1) - InputCoreManager.fontBaselineShift;
			canvas.drawText(text, x, y, paint);

		}

	}

	@Override
	protected void drawContent(Canvas can) {
	}

	@Override
	protected void onRelease() {
		// All pending messages, including a delayed fade-in or dismiss, are removed before the
		// handlers are nulled, and the static flag is reset.
		handler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		handler = null;
		uiHandler = null;
		sceneShowing = false;
	}

	@Override
	protected int measureBodyHeight(int widthMeasureSpec) {
		return 0;
	}

	@Override
	protected void onPointerUp(MotionEvent event) {
	}

	@Override
	protected void onUpAt(int x, int y) {
	}

	@Override
	protected void onMoveAt(int x, int y) {
	}

	@Override
	public boolean isSwipeEnabled() {
		return true;
	}

}
