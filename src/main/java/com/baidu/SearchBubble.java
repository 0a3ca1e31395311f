/*
 * Shows a two-part suggestion bubble over the popup container. The left half carries the
 * suggestion text and forwards taps to the caller's listener; the right half records a statistic
 * and closes the bubble. The constructor measures the text to size the bubble, builds tinted
 * nine-patch backgrounds and inflates the layout while it is hidden. A delayed show task plays the
 * entry animation and then schedules an automatic hide. Hiding plays an exit animation, then
 * removes the layout and dismisses the popup, while release recycles the two patch bitmaps.
 */
package com.baidu;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input_heisha.R;
import com.baidu.util.ColorPicker;

public class SearchBubble extends ArrowPopupBase {

    /**
     * Root of the inflated bubble; it is never nulled, so animations and callbacks can still be
     * cleared on it after dismissal.
     */
    private RelativeLayout bubbleLayout;
    /**
     * Same view as bubbleLayout while shown and set to null by dismissBubble, so non-null means
     * dismissal has not yet run.
     */
    private View bubbleView;
    /**
     * Pixel size computed once in measureBubble and reported through getViewWidth and
     * getViewHeight.
     */
    private int bubbleWidth;
    private int bubbleHeight;
    /**
     * Generated backgrounds for the two halves; onRelease recycles their bitmaps and clears these
     * fields.
     */
    private NinePatch leftPatch;
    private NinePatch rightPatch;
    private String content;
    /**
     * Receives taps on the text half, before the bubble starts hiding.
     */
    private View.OnClickListener clickListener;
    private Context mContext;

    public SearchBubble(ImePopupContainer popup, String content, View.OnClickListener onClickListener) {
        super(popup);
        this.content = content;
        this.clickListener = onClickListener;
        mContext = popup.getContext();
        // Measuring must follow the assignments above, because it reads content and mContext and
        // then goes on to build the views.
        measureBubble(popup);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void measureBubble(ImePopupContainer popup) {
        int leftPadding = mContext.getResources().getDimensionPixelSize(R.dimen.searchbubble_text_padding_left);
        int rightPadding = mContext.getResources().getDimensionPixelSize(R.dimen.searchbubble_text_padding_right);
        int leftImageWidth = mContext.getResources().getDimensionPixelSize(R.dimen.searchbubble_image_width);
        int textSize = mContext.getResources() .getDimensionPixelSize(R.dimen.searchbubble_textsize);
        int minLeftWidth = mContext.getResources() .getDimensionPixelSize(R.dimen.searchbubble_min_left_width);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        // The text half is the measured text plus both paddings, floored at the minimum width. For
        // example, 100 px of text with paddings of 12 and 12 gives 124, which is above a 90 px
        // minimum, so a 40 px image makes the bubble 164 px wide.
        int textWidth = (int) paint.measureText(content) + leftPadding + rightPadding;
        int leftWidth = (textWidth > minLeftWidth) ? textWidth : minLeftWidth;
        bubbleWidth = leftImageWidth + leftWidth;
        bubbleHeight = mContext.getResources() .getDimensionPixelSize(R.dimen.searchbubble_height);

        setupViews();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupViews() {
        // Clears the popup first so the bubble is its only child.
        popup.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        bubbleLayout = (RelativeLayout) inflater.inflate(R.layout.search_suggest_bubble, null);
        // Each half gets its own patch, built from its own background and border pair.
        leftPatch = createPatch(R.drawable.search_bubble_left_bg, R.drawable.search_bubble_left_border);
        rightPatch = createPatch(R.drawable.search_bubble_right_bg, R.drawable.search_bubble_right_border);

        // The text, divider and close icon all derive from this one unselected color, so they stay
        // matched to each other.
        int textColor = ColorPicker.getUnSelectedColor();
        TextView textView = (TextView) bubbleLayout.findViewById(R.id.search_bubble_text);
        textView.setText(content);
        textView.setTextColor(textColor);

        LinearLayout leftBg = (LinearLayout) bubbleLayout.findViewById(R.id.search_bubble_left_bg);
        leftBg.setBackgroundDrawable(new NinePatchDrawable(mContext.getResources(), leftPatch));
        leftBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before the exit animation starts.
                clickListener.onClick(v);
                hideBubble();
            }
        });
        LinearLayout rightBg = (LinearLayout) bubbleLayout.findViewById(R.id.search_bubble_right_bg);
        rightBg.setBackgroundDrawable(new NinePatchDrawable(mContext.getResources(), rightPatch));
        rightBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right half never reaches the caller's listener; it only logs the content and
                // hides.
                StatManager.getInstance().record(50109, content);
                hideBubble();
            }
        });
        ImageView divider = (ImageView) bubbleLayout.findViewById(R.id.search_bubble_divider);
        // ANDing with the mask keeps the RGB of the text color and limits its alpha to the bits
        // set in 0xd9 (0xe5 for the close icon). An AND result is never larger than either
        // operand, so these icons are never more opaque than the text.
        divider.setColorFilter(0xd9ffffff & textColor, PorterDuff.Mode.SRC_IN);
        ImageView closeBtn = (ImageView) bubbleLayout.findViewById(R.id.search_bubble_close_btn);
        closeBtn.setColorFilter(0xe5ffffff & textColor, PorterDuff.Mode.SRC_IN);

        popup.addView(bubbleLayout);
        bubbleView = bubbleLayout;
        // Added but invisible; showTask runs 100 ms later and plays the entry animation.
        bubbleView.setVisibility(View.INVISIBLE);
        bubbleLayout.postDelayed(showTask, 100);
    }

    /**
     * Auto-hide, scheduled 2000 ms after the entry animation ends and cancelled in dismissBubble.
     */
    private Runnable hideTask = new Runnable() {
        public void run() {
            hideBubble();
        }
    };

    private Runnable showTask = new Runnable() {
        public void run() {
            Animation explictAnimation = AnimationUtils.loadAnimation(
                    mContext, R.anim.searchbubble_explicit);
            explictAnimation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // Visibility is switched on only once the entry animation finishes, and the
                    // 2000 ms auto-hide is counted from this point.
                    bubbleLayout.setVisibility(View.VISIBLE);
                    bubbleLayout.postDelayed(hideTask, 2000);
                }
            });
            bubbleLayout.startAnimation(explictAnimation);
        }
    };

    /**
     * Reached from a tap on either half or from hideTask. The layout is removed and the popup
     * dismissed, through dismissBubble(true), only when the exit animation ends.
     */
    private void hideBubble() {
        Animation implictAnimation = AnimationUtils.loadAnimation(
                mContext, R.anim.searchbubble_implicit);
        implictAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                bubbleLayout.setVisibility(View.GONE);
                dismissBubble(true);
            }
        });
        bubbleLayout.startAnimation(implictAnimation);
    }

    // Draws the tinted alpha mask of the background over the border into a new nine-patch
    private NinePatch createPatch(int bg, int border) {
        // The background's nine-patch chunk defines the stretch regions for all three patches, so
        // the border image must match the background's size and stretch layout.
        Bitmap bgBitmap = BitmapFactory.decodeResource(ImeGlobals.getResources(), bg);
        int bgWidth = bgBitmap.getWidth();
        int bgHeight = bgBitmap.getHeight();
        byte[] chunk = bgBitmap.getNinePatchChunk();
        // extractAlpha yields an alpha-only bitmap, which the paint below fills with its own
        // color, giving a tinted copy of the background's shape.
        NinePatch nPatch = new NinePatch(bgBitmap.extractAlpha(), chunk, null);

        Bitmap bdBitmap = BitmapFactory.decodeResource(ImeGlobals.getResources(), border);
        NinePatch bdPatch = new NinePatch(bdBitmap, chunk, null);
        Paint paint = new SystemFontTextPaint();
        paint.setColor(ColorPicker.getFloatColor());
        // The alpha depends on the skin: a custom skin is checked first and wins, then layerLevel
        // 1, and otherwise the last value applies.
        if (SkinManager.getInstance().isCustomSkin()) {
            paint.setAlpha(250);
        } else if (KeyMapSkin.layerLevel == 1) {
            paint.setAlpha(244);
        } else {
            paint.setAlpha(242);
        }
        nPatch.setPaint(paint);
        bdPatch.setPaint(paint);

        // The border is drawn first and the tinted mask over it, at the background's own size, so
        // the result can be wrapped with the same chunk.
        Bitmap result = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        RectF rectf = new RectF(0, 0, bgWidth, bgHeight);
        bdPatch.draw(canvas, rectf);
        nPatch.draw(canvas, rectf);

        return new NinePatch(result, chunk, null);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected void onCreateViews() {
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected int measureBodyHeight(int maxContentHeight) {
        return 0;
    }

    @Override
    protected void onLayout() {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onRelease() {
        // Passes false, so the view is removed without posting popup.dismiss.
        if (bubbleView != null) {
            dismissBubble(false);
        }
        // The patches are recycled only after the bubble view is detached. The fields are then
        // cleared so a later release skips them through the null check.
        recyclePatch(leftPatch);
        recyclePatch(rightPatch);
        leftPatch = null;
        rightPatch = null;
    }

    /**
     * bubbleView is nulled at the end, so a second call, e.g. a tap after hideTask already hid the
     * bubble, does nothing. Clearing the animation and the pending hideTask stops either from
     * firing on a detached view.
     */
    private void dismissBubble(boolean isAniMate) {
        if (bubbleView != null) {
            bubbleLayout.clearAnimation();
            bubbleLayout.removeCallbacks(hideTask);
            popup.removeView(bubbleLayout);

            if (isAniMate) {
                // popup.dismiss is posted rather than called directly, so it runs after the
                // current animation callback has returned.
                popup.post(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                });
            }
            bubbleView = null;
        }
    }

    private void recyclePatch(NinePatch patch) {
        // Recycling is limited to API 19 and above, and it skips missing or already recycled
        // bitmaps.
        if (patch != null && Build.VERSION.SDK_INT >= 19
                && patch.getBitmap() != null && !patch.getBitmap().isRecycled()) {
            patch.getBitmap().recycle();
        }
    }

    @Override
    protected void onDownAt(int x, int y) {
    }

    @Override
    protected void onMoveAt(int x, int y) {
    }

    @Override
    protected void onUpAt(int x, int y) {
    }

    @Override
    protected void onPointerDown(MotionEvent me) {
    }

    @Override
    protected void onPointerMove(MotionEvent me) {
    }

    @Override
    protected void onPointerUp(MotionEvent me) {
    }

    @Override
    public int getPaddingTop() {
        // The offset from rightBound is derived from the bubble width; e.g. a rightBound of 1080
        // and a 164 px bubble give 916.
        return InputCoreManager.rightBound - getViewWidth();
    }

    @Override
    public int getBottomGap() {
        // The negative bubble height, e.g. -48 for a 48 px bubble.
        return -getViewHeight();
    }

    @Override
    protected void drawContent(Canvas can) {
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    @Override
    protected int getViewWidth() {
        return bubbleWidth;
    }

    @Override
    protected int getViewHeight() {
        return bubbleHeight;
    }
}
