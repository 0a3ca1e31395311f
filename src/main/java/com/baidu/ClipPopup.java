/*
 * Shows a floating card with a short title and up to two lines of clipboard text; tapping it
 * commits that text into the editor. The constructor runs init, which scales sizes and builds a
 * tinted nine-patch background in createBackground. setupViews comes next and needs the padding
 * that createBackground fills in. The card is added invisible; after 100 ms an enter animation
 * runs, then a 5 s timer starts hide, whose exit animation removes the card and posts a dismissal
 * of the whole popup. show reuses an existing card: it swaps the text and restarts the 5 s timer
 * without animating. visibleView is non-null only while the card is attached, so dismiss acts
 * once.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

public class ClipPopup extends ArrowPopupBase {

    private String text;
    private RelativeLayout container;
    private View visibleView;
    private NinePatch patch;
    /**
     * Filled by createBackground in setPadding order: left, top, right, bottom.
     */
    private int[] patchPadding2;
    private int textColor;
    private int textSize;
    private int padding;
    private int viewWidth3;
    private int viewHeight4;
    private TextView pasteText;
    private Context mContext;

    /**
     * The card becomes VISIBLE only when the enter animation ends, and only then does the 5 s
     * auto-hide countdown start.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.quickpaste_explicit);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(final Animation animation) {
                    container.setVisibility(View.VISIBLE);
                    container.postDelayed(hideRunnable, 5000);
                }
            });
            container.startAnimation(anim);
        }
    };

    /**
     * Picks which ClipboardWatcher timestamp is reset after a tap: the copy time when true,
     * otherwise the paste time.
     */
    private boolean useAlternate;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public ClipPopup(ImePopupContainer popup, String text, boolean useAlternate) {
        super(popup);
        this.text = text;
        this.useAlternate = useAlternate;
        this.mContext = popup.getContext();
        init(popup);
    }

    /**
     * The click listener reads the text and useAlternate fields, not constructor arguments, so the
     * values set here are the ones a later tap commits. Any pending hide is removed before the new
     * one is posted, so repeated calls keep pushing the hide back by 5 s. If the card was never
     * built, this only stores the values.
     */
    public void show(String text, boolean useAlternate) {
        this.text = text;
        this.useAlternate = useAlternate;
        if (container != null) {
            if (pasteText != null) {
                pasteText.setText(text);
            }
            visibleView = container;
            container.setVisibility(View.VISIBLE);
            container.clearAnimation();
            container.removeCallbacks(hideRunnable);
            container.postDelayed(hideRunnable, 5000);
        }

    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init(ImePopupContainer popup) {
        viewWidth3 = mContext.getResources().getDimensionPixelSize(R.dimen.front_quickpaste_width);
        padding = mContext.getResources().getDimensionPixelSize(R.dimen.front_quickpaste_padding);
        textSize = mContext.getResources().getDimensionPixelSize(R.dimen.front_quickpaste_textsize);
        viewHeight4 = mContext.getResources().getDimensionPixelSize(R.dimen.front_quickpaste_height);
        textColor = ColorPicker.getUnSelectedColor();
        // Only padding, width and text size follow the ratio of the current scale to the base
        // scale; the height read below is used unscaled.
        float scale = InputCoreManager.getScale() / InputCoreManager.baseScale;
        padding *= scale;
        viewWidth3 *= scale;
        // TextView.setTextSize(float) takes scaled-pixel units, so the scaled pixel size is
        // divided by textDensity. For example, 28 px at scale ratio 1 and textDensity 2 gives 14.
        textSize = (int) (textSize * scale / InputCoreManager.textDensity);
        // Must run before setupViews, which reads patchPadding2 for the card padding.
        patch = createBackground();
        setupViews();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupViews() {

        // Any views already in the shared popup are cleared, leaving this card as its only child.
        popup.removeAllViews();
        container = new RelativeLayout(mContext);
        @SuppressWarnings("deprecation")
        Drawable bkg = new NinePatchDrawable(mContext.getResources(), patch);
        CardStyler.setBackground(container, bkg);
        // Each side gets the scaled padding plus the nine-patch's own content padding for that
        // side.
        container.setPadding(padding + patchPadding2[0], padding + patchPadding2[1],
                padding + patchPadding2[2], padding + patchPadding2[3]);
        TextView title = new ImeTextView(mContext);
        title.setTextSize(textSize);
        // The AND keeps the RGB bits and only the top alpha bit. An opaque color 0xFF333333
        // becomes 0x80333333, about half transparent, while an alpha below 0x80 drops to fully
        // transparent.
        title.setTextColor(textColor & 0x80ffffff);
        title.setSingleLine(true);
        title.setText(R.string.front_click_to_paste);
        title.setId(android.R.id.title);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(title, titleParams);

        pasteText = new ImeTextView(mContext);
        pasteText.setTextSize(textSize);
        pasteText.setTextColor(textColor);
        pasteText.setText(text);

        pasteText.setMaxLines(2);
        pasteText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        contentParams.addRule(RelativeLayout.BELOW, title.getId());
        container.addView(pasteText, contentParams);

        // The card has the scaled width and content height and is pinned to the popup's
        // bottom-right corner.
        LayoutParams lp = new LayoutParams(getViewWidth(), LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().addCount(174);
                // An empty or null text still hides the card and resets the watcher time; it only
                // skips the commit.
                if (!TextUtils.isEmpty(text)) {
                    UiUtils.commitText(text);
                }
                hide();

                if (useAlternate) {
                    ClipboardWatcher.resetCopyTime();
                } else {
                    ClipboardWatcher.resetPasteTime();
                }
            }
        });
        popup.addView(container, lp);
        visibleView = container;
        container.setVisibility(View.INVISIBLE);
        container.postDelayed(showRunnable, 100);
    }

    /**
     * The exit animation runs first; when it ends the card is made GONE and dismiss(true) detaches
     * it and closes the popup.
     */
    private void hide() {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.quickpaste_implicit);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(final Animation animation) {
                container.setVisibility(View.GONE);
                dismiss(true);
            }
        });
        container.startAnimation(anim);
    }


    /**
     * The visibleView check makes a second call a no-op. With recycle false, only the card is
     * detached and the popup container stays open; onRelease uses this form. With recycle true,
     * popup.dismiss is posted, so it runs on a later pass of the message queue instead of inside
     * the animation callback that called here.
     */
    private void dismiss(boolean recycle) {
        if (visibleView != null) {
            container.clearAnimation();
            container.removeCallbacks(hideRunnable);
            popup.removeView(container);
            if (recycle) {
                popup.post(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                });
            }
            visibleView = null;
        }
    }

    private NinePatch createBackground() {
        Bitmap bg = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.front_quickpaste_background);
        int width = bg.getWidth();
        int height = bg.getHeight();
        // This chunk array is edited in place below, and the same array serves all three NinePatch
        // objects built here.
        byte[] patchChunk = bg.getNinePatchChunk();

        // Mark every region color in the chunk as NO_COLOR so all regions get drawn
        for (int i = 12 * 4; i < patchChunk.length; i++) {
            patchChunk[i++] = 1;
            patchChunk[i++] = 0;
            patchChunk[i++] = 0;
            patchChunk[i] = 0;
        }
        // Padding stored in the chunk as left, right, top, bottom
        patchPadding2 = new int[4];
        // Each value is a 16-bit little-endian number from two bytes. For example, bytes 0x10 and
        // 0x01 give 0x10 | 0x100 = 272.
        patchPadding2[0] = (patchChunk[12] & 0xff) | ((patchChunk[13] & 0xff) << 8);
        patchPadding2[2] = (patchChunk[16] & 0xff) | ((patchChunk[17] & 0xff) << 8);
        patchPadding2[1] = (patchChunk[20] & 0xff) | ((patchChunk[21] & 0xff) << 8);
        patchPadding2[3] = (patchChunk[24] & 0xff) | ((patchChunk[25] & 0xff) << 8);
        // extractAlpha keeps only the background's shape, so the paint color set below decides its
        // fill color.
        NinePatch bgNp = new NinePatch(bg.extractAlpha(), patchChunk, null);

        Bitmap strokeBmp = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.front_quickpaste_border);
        NinePatch strokeNp = new NinePatch(strokeBmp, patchChunk, null);
        Paint strokeNpPaint = new SystemFontTextPaint();
        strokeNpPaint.setColor(ColorPicker.getFloatColor());
        // Custom skins get alpha 250; other skins get 244 or 242, depending on
        // KeyMapSkin.layerLevel.
        if (SkinManager.getInstance().isCustomSkin()) {
            strokeNpPaint.setAlpha(250);
        } else {
            if (KeyMapSkin.layerLevel == 1) {
                strokeNpPaint.setAlpha(244);
            } else {
                strokeNpPaint.setAlpha(242);
            }
        }
        bgNp.setPaint(strokeNpPaint);
        strokeNp.setPaint(strokeNpPaint);
        // The border is drawn first and the tinted background over it, both stretched to the
        // bitmap's own size. The result is wrapped again with the same chunk, so it stays
        // stretchable.
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        RectF rect = new RectF(0, 0, width, height);
        strokeNp.draw(canvas, rect);
        bgNp.draw(canvas, rect);
        return new NinePatch(dest, patchChunk, null);
    }


    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    protected void onLayout() {

    }

    @Override
    protected void onPointerDown(MotionEvent event) {
    }

    @Override
    protected void onPointerMove(MotionEvent event) {
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    @Override
    protected void onDownAt(int x, int y) {
    }

    @Override
    protected void onUpAt(int x, int y) {
    }

    @Override
    protected void onMoveAt(int x, int y) {
    }

    @Override
    protected int measureBodyHeight(int widthMeasureSpec) {
        return 0;
    }

    @Override
    protected void drawContent(Canvas can) {
    }

    @Override
    public int getPaddingTop() {
        // Returns the right edge minus the card width; for example, 1080 - 600 = 480.
        return InputCoreManager.rightEdge - getViewWidth();
    }

    @Override
    public int getBottomGap() {
        // Negative card height; with viewHeight4 = 120 this is -120.
        return -getViewHeight();
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }



    @Override
    protected int getViewWidth() {
        return viewWidth3;
    }

    @Override
    protected int getViewHeight() {
        return viewHeight4;
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onRelease() {
        // The card is detached without posting popup.dismiss.
        if (visibleView != null) {
            dismiss(false);
        }
        if (patch != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (patch.getBitmap() != null) {// IMPORTANT: only release patch
                    // image in version >= k
                    if (!patch.getBitmap().isRecycled()) {
                        patch.getBitmap().recycle();
                    }
                }
            }
            // The patch is dropped on every version, even where its bitmap is left unrecycled.
            patch = null;
        }
    }
}
