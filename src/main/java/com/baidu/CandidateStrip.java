/*
 * Lays out, draws and scrolls a horizontal row of candidate items beside a left region whose
 * drawing and some touches are handed to a pluggable StripView. setCandidates sorts candidates by
 * weight, wraps each in a CandidateItem subclass and places them left to right. draw first applies
 * any pending fling step, then lets the strip view draw, then paints the visible items at
 * mListArea.left plus mScrollOffset. Dragging or flinging moves the boundary between the left
 * region and the list first, and shifts mScrollOffset only once that region is fully closed or
 * fully open. Popup and panel callbacks keep this geometry in step, and setCandidateInfo supplies
 * the skin colours, padding and the text size that setCandidates measures with.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.pub.CoreString;
import com.baidu.input_heisha.ImeService;
import com.baidu.util.ColorPicker;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives popup callbacks (bounds, size, position, open and close) from the strip view it
 * registers through setOwner, and panel switches that replace that view.
 */
public class CandidateStrip implements PopupListener, PanelSwitchListener {
    /**
     * Renderer shared through CandidateBar; it supplies the composing buffer's input type, the
     * candidate state mode and the candidate manager, which draw and touch handling consult each
     * time.
     */
    private InputController mHost;
    /**
     * Owning bar: a confirmed tap sets bit 2 of its focusState, and reset clears that bit.
     */
    private CandidateBar mController;
    /**
     * Items in layout order, each with list-local bounds whose left edges only grow; drawItems
     * relies on that order to stop at the first item past the right edge.
     */
    private List<CandidateItem> mItems;
    private Paint mTextPaint;
    private Canvas mDrawCanvas;
    /**
     * Whole strip area in view coordinates; every redraw invalidates this rectangle.
     */
    private Rect mBounds;
    /**
     * Left region given to the strip view; it always shares mBounds' left edge, and its width runs
     * from 0 to the full bounds width.
     */
    private Rect mLeftBounds;
    private WidgetNode mCandidateInfo;
    /**
     * Indexed by CandidateItem.type to name an item for statistics: TextItem 0, CloudItem 1,
     * ButtonItem 2, HiddenItem 3, ChorItem 4.
     */
    public static final String modeNames[] = {
        "normal", "cloud", "yan_more", "hide", "emoji_invert"
    };

    /**
     * Never null: when no real view is set it is the EmptyStripView singleton, whose methods do
     * nothing.
     */
    private StripView mStripView;
    /**
     * Down point; the drag slop and the fling distance are both measured from it.
     */
    private int mDownX;
    private int mDownY;
    /**
     * X of the previous touch event; each move scrolls by the change since that event.
     */
    private int mLastX;
    private int mFrameIndex = 0;
    /**
     * Starts with all bits set, which is negative as an int, so the first pressed ButtonItem draw
     * loads the skin's default colour.
     */
    private int mCachedBgColor = 0xFFFFFFFF;
    private int mItemPadding;
    private int mTextColor;
    private int mPressedTextColor;
    private int mHintColor;
    private int mTextSize;
    private int mHighlightBgColor;
    private int mHighlightTextColor;
    private int mPressedBgColor;
    /**
     * Width last reported by the strip view through onSizeChanged; it is the upper scroll bound
     * and is reset to 0 when the popup opens or is dismissed.
     */
    private int mContentWidth;
    /**
     * Right edge of the last laid-out item, which is the list's full width.
     */
    private int mTotalWidth;
    /**
     * One third of the bounds width, set in setBounds; it caps the left region in the default
     * input type and in the lower scroll bound.
     */
    private int mMaxItemWidth;
    /**
     * Shift of the list beyond the left region's edge: negative once the region is closed and the
     * list scrolls further left, positive once the region fills the bounds, otherwise 0.
     */
    private int mScrollOffset;
    /**
     * Index into mItems of the item under the last down, or -1 when none was hit.
     */
    private int mPressedIndex;
    private int mRowHeight;
    /**
     * Input type seen at the last setStripView or checkModeChange; used to detect entering or
     * leaving type 2.
     */
    private byte mLastMode;

    private Bitmap mCacheBitmap;
    private VelocityTracker mVelocityTracker;
    /**
     * Part of mBounds to the right of the left region; items are drawn relative to its left edge.
     */
    private Rect mListArea;

    /**
     * Skin entry for item backgrounds; when it is null, items draw neither a background nor a
     * pressed overlay.
     */
    private ColorEntry mSkinFacade;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private int mFlingDistance;
    private Scroller mScroller;

    /**
     * Set by onClose and cleared by onOpen and onDismiss; most popup callbacks do nothing while it
     * is false.
     */
    private boolean mAttached = false;
    // 0: none, 1: waiting animation, 2: fade out
    private byte mAnimState = 0;
    /**
     * Static, so shared by every instance: slot 0 holds the time of the waiting animation's last
     * frame step, slot 1 the start of the fade.
     */
    private static long animTimes[] = new long[2];
    // 0: undecided, 1: touch goes to the strip view, 2: touch goes to the list
    private byte mDragMode = 0;
    /**
     * True once a move has passed the slop horizontally; from then on the touch scrolls the list
     * instead of pressing items.
     */
    private boolean mIsBeingDragged;
    // 0: idle, 1: dragging, 2: flinging
    private byte mScrollState = 0;

    /**
     * Touch slop, minimum fling velocity and minimum fling travel are all scaled by the factor
     * used for the skin; the last two are also derived from the font size. The maximum velocity is
     * the platform value. The empty view is used until refreshView or a panel switch supplies a
     * real one.
     */
    public CandidateStrip(CandidateBar bar) {
        this.mController = bar;
        this.mHost = CandidateBar.renderer;
        this.mDrawCanvas = new Canvas();
        this.mTextPaint = new SystemFontTextPaint();
        this.mTextPaint.setAntiAlias(true);
        mBounds = new Rect();
        mLeftBounds = new Rect();
        mListArea = new Rect();
        mItems = new ArrayList<CandidateItem>();
        ImeService ime = InputCoreManager.imeService;
        ViewConfiguration config = ViewConfiguration.get(ime);
        mTouchSlop = (int)(config.getScaledPagingTouchSlop() * 0.71428573F);
        mMinimumVelocity = (int)
            (InputCoreManager.getFontSize() * 400.0F * 0.71428573F);
        mMaximumVelocity = config.getScaledMaximumFlingVelocity();
        mFlingDistance = (int)
            (InputCoreManager.getFontSize() * 25.0F * 0.71428573F);
        mScroller = new Scroller(ime);
        mStripView = EmptyStripView.getInstance();
    }

    /**
     * While the popup container is showing, the strip gets the empty view; otherwise it asks the
     * renderer for its state 1 view.
     */
    public void refreshView() {
        StripView view = null;
        if ((InputCoreManager.popupContainer != null) && InputCoreManager.popupContainer.isShowing()) {
            view = EmptyStripView.getInstance();
        } else {
            view = (StripView) mHost.getOrCreateState((byte) 1);
        }
        setStripView(view);
    }

    /**
     * Besides swapping the view, records the input type and sets the skin scale: 1.1428572 for
     * type 2, 0.71428573 otherwise. It pushes no bounds or candidates to the new view;
     * onPanelSwitched does that after calling it.
     */
    private void setStripView(StripView stripView) {
        mStripView = stripView;
        mLastMode = mHost.getComposingBuffer().getInputType();

        float scale = 0.71428573F;
        if (mHost.getComposingBuffer().getInputType() == 2) {
            scale = 1.1428572F;
        }
        SkinManager.getInstance().setScale(scale);
    }

    /**
     * Stops early, keeping the previous sizes and colours, when the node, its style or its event
     * binder is missing.
     */
    public void setCandidateInfo(WidgetNode node, StyleSet styleSet,
            byte level) {
        mCandidateInfo = node;
        if (mCandidateInfo == null) {
            return;
        }
        if (node.style == null) {
            return;
        }
        EventBinder binder = mCandidateInfo.style.getEventBinder();
        if (binder == null) {
            return;
        }

        mRowHeight = (int)(binder.height * 0.71428573F);
        short id = binder.group;
        final ColorEntry textColor = KeyMapSkin.cssLoader
                .getColorEntry(id);
        // A skin without the group's entry gives size 0, as loadColors gives its colours 0.
        final int skinTextSize = textColor == null ? 0 : textColor.textSize;
        // The paint takes the skin size here only so that a padded line height can be measured at
        // that size.
        mTextPaint.setTextSize(skinTextSize);
        int height = getTextHeight(mTextPaint.getFontMetricsInt(), true);
        final int[] padding = node.style.getEventBinder().margins;
        float scale = SkinManager.getInstance().getScale();
        // Fits the text into the node. The height left after subtracting margin entries 1 and 3,
        // each times the skin scale, is multiplied by the factor, divided by the line height, and
        // capped at 0.75. Example: height 100 with margins 10 and 10 at scale 1 gives 57.14; with
        // line height 50 the ratio is 1.14, so 0.75 is used and skin size 40 becomes 30.
        float exactScaleValue = Math.min(0.75F,
                (1F * (node.bounds.height() - padding[1] * scale
                        - padding[3] * scale)
                        * 0.71428573F) / height);
        mTextSize = (int) (exactScaleValue * skinTextSize);
        // Colours are loaded before bindCandidates, which passes the text and highlight colours on
        // to the strip view.
        loadColors(node, styleSet, level);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Align.LEFT);
        mTextPaint.setStyle(Paint.Style.FILL);
        mStripView.setOwner(this);
        mStripView.bindCandidates(mCandidateInfo, mTextSize, mTextColor,
                mHighlightBgColor);
    }

    /**
     * Swaps in the empty strip view and frees the fade bitmap.
     */
    public void release() {
        mStripView = EmptyStripView.getInstance();
        destroyDrawingCache();
    }

    /**
     * True while a fling runs (state 2) or any animation state is set; a drag on its own does not
     * count.
     */
    public boolean isBusy() {
        return (mScrollState == 2)
                || (mAnimState != 0);
    }

    public int getPressedIndex() {
        return mPressedIndex;
    }

    /**
     * Returns null for an index outside mItems instead of throwing.
     */
    public CoreString getCandidateAt(int index) {
        final CandidateItem item = getItem(index);
        if (item == null) {
            return null;
        }
        return item.mCandidate;
    }

    private CandidateItem getItem(int index) {
        if (mItems == null) {
            return null;
        }
        if ((index < 0) || (index >= mItems.size())) {
            return null;
        }
        return mItems.get(index);
    }

    /**
     * Skin entries are used at level 1 or below, or when the style set lacks colour set 1.
     * Otherwise the style set's colours are used, passed through night-mode conversion when that
     * setting is on. Each missing skin entry falls back: text colours to 0, highlight colours to
     * the pressed text and text colours, pressed background to the hint colour.
     */
    private void loadColors(WidgetNode node, StyleSet styleSet, byte level) {
        if ((level <= 1)
                || !styleSet.hasColorSet(1)) {
            short id = node.style.getEventBinder().group;
            final ColorEntry textColor = KeyMapSkin.cssLoader
                    .getColorEntry(id);
            if (textColor == null) {
                mPressedTextColor = 0;
                mTextColor = 0;
            } else {
                // The entry's fill colour becomes the pressed text colour and its stroke colour
                // the normal text colour.
                mPressedTextColor = textColor.fillColor;
                mTextColor = textColor.strokeColor;
            }

            id = node.style.getEventBinder().altGroup;
            final ColorEntry memoColor = KeyMapSkin.cssLoader.getColorEntry(id);
            if (memoColor == null) {
                mHintColor = 0;
            } else {
                mHintColor = memoColor.fillColor;
            }

            id = node.style.getEventBinder()._mask;
            final ColorEntry mask = KeyMapSkin.cssLoader.getColorEntry(id);
            if (mask == null) {
                mHighlightTextColor = mPressedTextColor;
                mHighlightBgColor = mTextColor;
            } else {
                mHighlightTextColor = mask.fillColor;
                mHighlightBgColor = mask.strokeColor;
            }

            id = node.style.getEventBinder()._link;
            final ColorEntry linkColor = KeyMapSkin.cssLoader.getColorEntry(id);
            if (linkColor == null) {
                // A pressed background of 0 makes items use the facade's pressed state instead of
                // a flat fill.
                mPressedBgColor = mHintColor;
            } else {
                mPressedBgColor = linkColor.fillColor;
            }
        } else {
            mPressedTextColor = styleSet.pressedTextColor;
            mTextColor = styleSet.textColor;
            mHintColor = styleSet.hintColor;
            mHighlightTextColor = mPressedTextColor;
            mHighlightBgColor = styleSet.highlightBgColor;
            mPressedBgColor = mHintColor;
            if (ImeSettings.nightMode) {
                mPressedTextColor = GraphicsLibrary
                        .changeToNightMode(mPressedTextColor);
                mTextColor = GraphicsLibrary.changeToNightMode(mTextColor);
                mHintColor = GraphicsLibrary.changeToNightMode(mHintColor);
                mHighlightTextColor = GraphicsLibrary
                        .changeToNightMode(mHighlightTextColor);
                mHighlightBgColor = GraphicsLibrary
                        .changeToNightMode(mHighlightBgColor);
                mPressedBgColor = GraphicsLibrary
                        .changeToNightMode(mPressedBgColor);
            }
        }
        // Item padding and the background facade are read from the binder in both branches.
        mItemPadding = (int) (node.style.getEventBinder().pad * 0.71428573F);
        mSkinFacade = KeyMapSkin.cssLoader.getColorEntry(
                node.style.getEventBinder().frame);
    }

    /**
     * Resets the left region to zero width at mBounds.left and gives the list the whole bounds. It
     * then drops the fade bitmap, whose size follows mBounds. Example: bounds from 0 to 600 give
     * mMaxItemWidth 200.
     */
    public void setBounds(int left, int top, int right, int bottom) {
        mBounds.set(left, top, right, bottom);
        mMaxItemWidth = (int) (mBounds.width() * 0.33333334F);
        mLeftBounds.set(mBounds.left, mBounds.top, mBounds.left, mBounds.bottom);
        mListArea.set(mLeftBounds.right, mBounds.top,
                mBounds.right, mBounds.bottom);
        mStripView.setMaxWidth(mMaxItemWidth);
        mStripView.setBounds(mBounds);
        mStripView.requestLayout();
        destroyDrawingCache();
    }

    /**
     * Moves all three rectangles vertically by dy and sends them again; horizontal layout and
     * scroll state are unchanged.
     */
    public void setOffset(int dy) {
        mBounds.top += dy;
        mBounds.bottom += dy;
        mLeftBounds.top += dy;
        mLeftBounds.bottom += dy;
        mListArea.top += dy;
        mListArea.bottom += dy;
        mStripView.setLeftBounds(mLeftBounds);
        mStripView.setBounds(mBounds);
        mStripView.requestLayout();
        destroyDrawingCache();
    }

    /**
     * computeScroll runs first, so a fling step is applied before the strip view and the items are
     * drawn at the current offset.
     */
    public void draw(Canvas canvas, Rect clipBounds) {
        canvas.save();
        ClipUtil.clipTo(canvas, clipBounds, mBounds);
        canvas.restore();

        computeScroll();
        canvas.save();
        mStripView.drawStrip(canvas, clipBounds, mScrollOffset);
        drawItems(canvas, clipBounds);
        canvas.restore();
    }

    /**
     * Reuses one bitmap the size of mBounds and clears it to transparent on every call.
     * destroyDrawingCache must run whenever the bounds change, so a bitmap of the old size is not
     * reused.
     */
    private Canvas prepareCacheCanvas() {
        if (mCacheBitmap == null) {
            mCacheBitmap = Bitmap.createBitmap(mBounds.width(),
                    mBounds.height(), Bitmap.Config.ARGB_8888);
        }
        mCacheBitmap.eraseColor(0);
        mDrawCanvas.setBitmap(mCacheBitmap);
        return mDrawCanvas;
    }

    /**
     * Called on bounds changes and animation state changes; the next fade frame creates the bitmap
     * again.
     */
    private void destroyDrawingCache() {
        if (mCacheBitmap != null) {
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }
    }

    /**
     * Does nothing when the width is unchanged; scrollBy redraws an offset change itself. The
     * list's left edge always follows the left region's right edge.
     */
    private void setVisibleWidth(int width) {
        if (width != mLeftBounds.width()) {
            // Example: bounds left 40 and width 100 put the left region from 40 to 140 and start
            // the list at 140.
            mLeftBounds.right = mBounds.left + width;
            mListArea.left = mLeftBounds.right;
            mStripView.setLeftBounds(mLeftBounds);
            invalidate();
        }
    }

    /**
     * Redraws only the strip's bounds inside the candidate view.
     */
    private void invalidate() {
        InputCoreManager.imeService.candidateView.invalidate(mBounds);
    }

    @Override
    public void onBoundsChanged(Rect rect) {
        if (!mAttached) {
            return;
        }
        InputCoreManager.imeService.candidateView.invalidate((rect == null) ? mBounds : rect);
    }

    @Override
    public void onDismiss() {
        if (!mAttached) {
            return;
        }
        if (mScrollState != 0) {
            mScroller.forceFinished(true);
        }
        mScrollOffset = 0;
        mContentWidth = 0;
        setVisibleWidth(0);
        mAttached = false;
    }

    @Override
    public void onOpen() {
        if (!mAttached) {
            return;
        }
        if (mScrollState != 0) {
            mScroller.forceFinished(true);
        }
        mScrollOffset = 0;
        mContentWidth = 0;
        setVisibleWidth(0);
        mAttached = false;
    }

    @Override
    public void onClose() {
        if (mAttached) {
            return;
        }
        if (mScrollState != 0) {
            mScroller.forceFinished(true);
        }
        mAttached = true;
    }

    @Override
    public void onTypeChanged(byte type) {
        if (!mAttached) {
            return;
        }
        checkModeChange();
        if (mScrollState != 0) {
            mScroller.forceFinished(true);
        }
        if (type == 2) {
            mScrollOffset = 0;
            setVisibleWidth(mBounds.width());
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (!mAttached) {
            return;
        }
        if ((width < 0) || (height < 0)) {
            return;
        }
        mContentWidth = width;
        if (mScrollState != 0) {
            return;
        }

        int visibleWidth = 0;
        if (mHost.candidateState.mode == 3) {
            setVisibleWidth(width);
            return;
        }

        switch (mHost.getComposingBuffer().getInputType()) {
        case 1:
            visibleWidth = Math.min(mBounds.width(), width);
            break;
        case 2:
            mScrollOffset = 0;
            visibleWidth = mBounds.width();
            break;
        default:
            mScrollOffset = 0;
            visibleWidth = Math.min(mMaxItemWidth, width);
            break;
        }
        setVisibleWidth(visibleWidth);
    }

    @Override
    public void onPositionChanged(int offset, int duration) {
        if (!mAttached) {
            return;
        }
        if (offset == mScrollOffset) {
            return;
        }
        if (mScrollState != 0) {
            mScroller.forceFinished(true);
        }
        mScrollOffset = offset;
        invalidate();
    }

    @Override
    public void onPanelSwitched(SwitchablePanel oldPanel, SwitchablePanel panel) {
        if (panel.getType() == 1) {
            setStripView((StripView) panel);
            mStripView.setLeftBounds(mLeftBounds);
            mStripView.setMaxWidth(mMaxItemWidth);
            mStripView.setBounds(mBounds);
            mStripView.requestLayout();
            mStripView.setOwner(this);
            mStripView.bindCandidates(mCandidateInfo,
                    mTextSize, mTextColor,
                    mHighlightBgColor);
        } else {
            mStripView = EmptyStripView.getInstance();
        }
    }

    /**
     * Acts only when the input type changes into or out of type 2. In that case it resets the skin
     * scale, clears key maps and resets them for labels from the last one down to 1, skipping
     * label 0. It then resets system state and lays out the candidate view again. Any other change
     * only records the new type.
     */
    private void checkModeChange() {
        byte mode = mHost.getComposingBuffer().getInputType();
        if (mLastMode != mode) {
            if ((mode == 2)
                    || (mLastMode == 2)) {
                float scale = 0.71428573F;
                if (mode == 2) {
                    scale = 1.1428572F;
                }
                SkinManager.getInstance().setScale(scale);
                InputCoreManager.imeService.cleanKeyMaps(false);
                for (int i = KeyMapSkin.getLabelCount() - 1; i > 0; i--) {
                    ExtraKeyMap.resetKeyMap((byte) i);
                }
                InputCoreManager.imeService.resetSysState();
                InputCoreManager.imeService.candidateView.requestLayout();
            }
            mLastMode = mode;
        }
    }

    /**
     * Items are drawn at mListArea.left plus mScrollOffset, clipped to the list area. Animation
     * state 1 replaces the items with drawAnimation, and state 2 fades them in through the cache
     * bitmap; both apply only when romMode is nonzero.
     */
    private void drawItems(Canvas canvas, Rect rc) {
        if (!mHost.getCandidateManager().hasCandidates() || mListArea.isEmpty()) {
            return;
        }
        ClipUtil.clipTo(canvas, rc, mListArea);
        if ((mAnimState == 1)
                && (InputCoreManager.romMode != 0)) {
            drawAnimation(canvas);
            return;
        }
        int offset = mListArea.left + mScrollOffset;
        int top = mListArea.top;
        int minOffset = mBounds.left;
        int maxOffset = mBounds.right;
        boolean drawAnimation = false;
        float alpha = 0F;
        Canvas target = canvas;
        if ((mAnimState == 2)
                && (InputCoreManager.romMode != 0)) {
            // fade in over 200 ms
            alpha = Math.min((System.currentTimeMillis() - animTimes[1])
                    / 200.0F, 1F);
            // After 50 ms alpha is 0.25, which becomes paint alpha 63. From 200 ms on it is 1, so
            // the state returns to 0 and this frame draws directly.
            if (alpha == 1F) {
                setAnimState((byte) 0);
            } else {
                drawAnimation = true;
            }
        }
        if (drawAnimation) {
            // The cache's origin is mBounds' top-left corner, so the limits and offsets are
            // shifted into bitmap coordinates.
            target = prepareCacheCanvas();
            minOffset = 0;
            maxOffset = mBounds.width();
            offset -= mBounds.left;
            top -= mBounds.top;
        }
        final int size = mItems.size();
        for (int i = 0; i < size; i++) {
            final CandidateItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            // Items lying wholly left of the bounds are skipped. Because left edges only grow, the
            // first item starting past the right edge ends the loop.
            if (item.mBounds.right + offset < minOffset) {
                continue;
            }
            if (item.mBounds.left + offset > maxOffset) {
                break;
            }
            // Text size and alignment are set for each item because drawText may shrink the
            // paint's size for a wide item.
            mTextPaint.setTextSize(mTextSize);
            mTextPaint.setTextAlign(Align.LEFT);
            item.drawItem(target, mTextPaint, offset, top);
        }
        if (drawAnimation) {
            target.save();
            int oldAlpha = mTextPaint.getAlpha();
            mTextPaint.setAlpha((int) (alpha * 255F));
            // The cached items are copied onto mBounds with the fade alpha, then the paint's
            // previous alpha is restored.
            canvas.drawBitmap(mCacheBitmap, null, mBounds, mTextPaint);
            mTextPaint.setAlpha(oldAlpha);
        }
    }

    /**
     * Cycles through CandidateBar.toneOrder, reading the current frame before stepping it at most
     * once every 95 ms; setAnimState(1) zeroes the step time, so the first draw steps at once. A
     * value of 0 or less draws nothing, 1 draws icon 1 at alpha 102, and more than 1 adds a second
     * copy at alpha 170 that overlaps the first by one density unit.
     */
    private void drawAnimation(Canvas canvas) {
        final int offsetLeft = mListArea.left;
        if (mFrameIndex >= CandidateBar.toneOrder.length) {
            mFrameIndex = 0;
        }
        final byte value = CandidateBar.toneOrder[mFrameIndex];
        final long now = System.currentTimeMillis();
        // advance one frame every 95 ms
        if ((now - animTimes[0]) >= 95L) {
            animTimes[0] = now;
            mFrameIndex++;
        }
        if (value <= 0) {
            return;
        }
        Bitmap bitmap = KeyMapSkin.getIcon((byte) 1);
        if (bitmap == null) {
            return;
        }
        // Centres the icon vertically in the list area.
        final int offsetTop = mListArea.centerY() - (bitmap.getHeight() >> 1);
        int left = offsetLeft + CandidateBar.sixDp;
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAlpha(102);
        final int dp1 = (int) InputCoreManager.density;
        canvas.drawBitmap(bitmap, left, offsetTop, mTextPaint);
        if (value > 1) {
            left += bitmap.getWidth() - dp1;
            mTextPaint.setColor(mTextColor);
            mTextPaint.setAlpha(170);
            canvas.drawBitmap(bitmap, left, offsetTop, mTextPaint);
        }
    }

    /**
     * The scroller works in absolute positions of the list's left edge. The difference from the
     * current edge goes through scrollBy, so a fling moves the left region and is clamped the same
     * way as a drag. Example: edge at 200 and scroller at 170 give dx -30.
     */
    private void computeScroll() {
        if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
            mScrollState = 0;
        } else {
            int dx = mScroller.getCurrX();
            dx = dx - mListArea.left - mScrollOffset;
            if (dx != 0) {
                scrollBy(dx);
            }
        }
    }

    /**
     * Returns false when there are no candidates or for a down outside the bounds. In input type 2
     * every event goes to the strip view alone. Otherwise the first event with mDragMode 0 fixes
     * the routing, and a touch starting in the left region is also fed to the strip view until a
     * drag starts. The strip presses an item on down, scrolls on move, and on up either flings or
     * confirms a tap.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!mHost.getCandidateManager().hasCandidates()) {
            return false;
        }
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!mBounds.contains(x, y)) return false;
            mDragMode = 0;
        }
        if (2 == mHost.getComposingBuffer().getInputType()) {
            return mStripView.onTouchEvent(event);
        }
        if (mDragMode == 0) {
            if (mLeftBounds.contains(x, y)) {
                mDragMode = 1;
            } else {
                mDragMode = 2;
            }
        }
        if (mDragMode == 1) {
            mStripView.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            mScrollState = 0;
            mIsBeingDragged = false;
            mDownX = x;
            mDownY = y;
            // Stops a running fling, so a new touch catches the list where it is.
            mScroller.forceFinished(true);
            pressAt(x, y);
            if ((mPressedIndex >= 0) && (mPressedIndex < mItems.size())) {
                CandidateItem item = mItems.get(mPressedIndex);
                if (item != null) {
                    item.setPressed(true);
                }
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            if (!mIsBeingDragged) {
                // Slop is measured against the down point, so a slow drag also starts one. The
                // move must exceed mTouchSlop and be more horizontal than vertical.
                int xDiff = Math.abs(x - mDownX);
                int yDiff = Math.abs(y - mDownY);
                if ((xDiff > mTouchSlop) && (xDiff > yDiff)) {
                    mIsBeingDragged = true;
                    mScrollState = 1;
                    // Starting a drag cancels the strip view's touch and unpresses the item, so
                    // the later release neither taps nor selects.
                    cancelPress(event);
                    clearPressed();
                }
            }
            if (mIsBeingDragged) {
                // mLastX holds the previous event's x, so only the latest step is scrolled and the
                // slop distance already travelled is not.
                scrollBy(x - mLastX);
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            if (mIsBeingDragged) {
                final VelocityTracker velocityTracker = mVelocityTracker;
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int initialVelocity = (int) velocityTracker.getXVelocity();
                // A fling needs both speed above mMinimumVelocity and total travel from the down
                // point above mFlingDistance; otherwise the list stays where the drag left it.
                if ((Math.abs(initialVelocity) > mMinimumVelocity)
                        && (Math.abs(x - mDownX) > mFlingDistance)) {
                    mScrollState = 2;
                    final int startX = mListArea.left + mScrollOffset;
                    int minX = getMinScrollX();
                    int maxX = getMaxScrollX();
                    // The fling is bounded by the same limits that scrollBy uses.
                    mScroller.fling(startX, 0, initialVelocity, 0,
                            minX, maxX, 0, 0);
                } else {
                    mScroller.forceFinished(true);
                    mScrollState = 0;
                }
            } else {
                // A tap counts only when the item pressed on down is still under the finger on
                // release. Then focus bit 2 is set on the bar and statistics are recorded, with an
                // extra event for button items.
                if ((mPressedIndex >= 0) && (mPressedIndex < mItems.size())
                        && (mPressedIndex == hitTest(x, y))) {
                    mController.focusState = FlagUtil.setFlag(mController.focusState,
                            (byte) 2);
                    CandidateItem item = getItem(mPressedIndex);
                    if (item != null) {
                        if (2 == item.type) {
                            StatisticsManager.getInstance().recordEvent(300);
                        }
                        StatisticsManager.getInstance().recordEvent(296);
                        StatManager.getInstance().recordStat(50081,
                                item.getModeName());
                    }
                } else {
                    reset();
                }
            }
            // No break: up falls into the cancel case, so endDrag also runs after a release, while
            // the steps guarded by ACTION_CANCEL run only for a real cancel.
            clearPressed();
        }
        case MotionEvent.ACTION_CANCEL: {
            if (action == MotionEvent.ACTION_CANCEL) {
                mScroller.forceFinished(true);
                mScrollState = 0;
                reset();
            }
            endDrag();
            break;
        }
        }
        // Recorded for every event, so each move's scroll is measured from the event before it.
        mLastX = x;
        return true;
    }

    /**
     * Unpresses the item, clears focus bit 2 on the bar and forgets the pressed index.
     */
    public void reset() {
        clearPressed();
        mController.focusState = FlagUtil.clearFlag(mController.focusState, (byte) 2);
        mPressedIndex = -1;
    }

    public byte getAnimState() {
        return mAnimState;
    }

    /**
     * Setting the current state again does nothing. Entering 1 zeroes the frame-step time, 2
     * records the fade start and rewinds the frames, and 0 rewinds the frames; every change drops
     * the cache bitmap.
     */
    public void setAnimState(byte state) {
        if (mAnimState == state) {
            return;
        }
        mAnimState = state;
        switch (mAnimState) {
        case 1:
            animTimes[0] = 0;
            break;
        case 2:
            mFrameIndex = 0;
            animTimes[1] = System.currentTimeMillis();
            break;
        default:
            mFrameIndex = 0;
            break;
        }
        destroyDrawingCache();
    }

    /**
     * Sorts the given list in place by ascending mWeight, then wraps candidates in items until the
     * first null or unavailable one, dropping every entry after it. Each item is laid out from the
     * previous item's right edge, so left edges run 0, w1, w1+w2, and the last right edge becomes
     * mTotalWidth. A null or empty list, or one whose first entry is unusable, leaves mItems empty
     * and mTotalWidth 0.
     */
    public void setCandidates(List<CoreString> data) {
        int width = 0;
        List<CandidateItem> items = null;
        int size = 0;
        if ((data != null) && !data.isEmpty()) {
            Collections.sort(data, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareWeight((CoreString) lhs, (CoreString) rhs);
                }

                public int compareWeight(CoreString lhs, CoreString rhs) {
                    // Equal weights compare as 0, and Collections.sort is stable, so candidates of
                    // equal weight keep their input order.
                    if (lhs.mWeight == rhs.mWeight) {
                        return 0;
                    }
                    return (lhs.mWeight > rhs.mWeight) ? 1 : -1;
                }
            });
            size = data.size();
            items = new ArrayList<CandidateItem>();
            for (int i = 0; i < size; i++) {
                final CoreString element = data.get(i);
                if ((element == null) || !element.isAvailable()) {
                    break;
                }
                final CandidateItem item = createItem(element);
                if (item != null) {
                    mTextPaint.setTextSize(mTextSize);
                    mTextPaint.setTextAlign(Align.LEFT);
                    width = item.layoutItem(mTextPaint, width, mListArea,
                            mRowHeight >> i);
                    items.add(item);
                    StatManager.getInstance().recordStat(50082,
                            item.getModeName());
                }
            }
        }
        mTotalWidth = width;
        // The old list is cleared even when no new items were built, so earlier candidates are
        // never shown again.
        mItems.clear();
        if ((items != null) && !items.isEmpty()) {
            mItems = items;
        }
        invalidate();
    }

    /**
     * Checks in this order: invisible candidates become HiddenItem, flag 128 gives ButtonItem,
     * index -28 or -18 gives CloudItem, flag 512 gives ChorItem, and anything else becomes
     * TextItem. An invisible candidate with flag 128 is therefore hidden.
     */
    private CandidateItem createItem(CoreString element) {
        CandidateItem item = null;
        if (!element.isVisible()) {
            item = new HiddenItem(element);
        } else if (element.hasFlag((short) 128)) {
            item = new ButtonItem(element);
        } else {
            if ((-28 == element.index)
                    || (-18 == element.index)) {
                item = new CloudItem(element);
            } else {
                if (element.hasFlag((short) 512)) {
                    item = new ChorItem(element);
                } else {
                    item = new TextItem(element);
                }
            }
        }
        return item;
    }

    /**
     * Acts only for touches shared with the strip view. It sends the view a copy of the event as
     * ACTION_CANCEL and switches mDragMode to 2, so the view gets no further events from this
     * gesture. When RomUtil.CN() returns true, the copy's source is set to the touchscreen.
     */
    private void cancelPress(MotionEvent event) {
        if (mDragMode == 1) {
            mDragMode = 2;
            final MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            if (RomUtil.CN()) {
                cancel.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            }
            mStripView.onTouchEvent(cancel);
            cancel.recycle();
        }
    }

    /**
     * Converts x to list-local coordinates and returns the first item whose horizontal span
     * includes it, or -1. Items test only x and both edges are inclusive, so a shared edge belongs
     * to the earlier item.
     */
    private int hitTest(int x, int y) {
        int result = -1;
        x = x - (mListArea.left + mScrollOffset);
        y = y - mListArea.top;
        final int size = mItems.size();
        for (int i = 0; i < size; i++) {
            final CandidateItem item = mItems.get(i);
            if (item == null) {
                continue;
            }
            if (item.contains(x, y)) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void pressAt(int x, int y) {
        if (!mHost.getCandidateManager().hasCandidates()) {
            return;
        }
        mPressedIndex = hitTest(x, y);
    }

    private void clearPressed() {
        if ((mPressedIndex >= 0) && (mPressedIndex < mItems.size())) {
            CandidateItem item = mItems.get(mPressedIndex);
            if (item != null) {
                item.setPressed(false);
            }
        }
    }

    /**
     * Lowest allowed position of the list's left edge: the lesser of the position that brings the
     * last item to the right edge and the left region at its cap. Example: bounds 0 to 600,
     * mContentWidth 300, mMaxItemWidth 200 and mTotalWidth 1000 give min(-400, 200) = -400; with
     * mTotalWidth 300 the result is 200.
     */
    private int getMinScrollX() {
        final int maxWidth = mBounds.right - mTotalWidth;
        int minX = mBounds.left + Math.min(mContentWidth, mMaxItemWidth);
        minX = Math.min(maxWidth, minX);
        return minX;
    }

    /**
     * Highest allowed position: the left region opened to the strip view's content width, which is
     * 300 in the example above.
     */
    private int getMaxScrollX() {
        return mBounds.left + mContentWidth;
    }

    /**
     * Moves the list's left edge by dx within the scroll limits, then splits the new position
     * three ways. Inside the bounds it becomes the left region's width, with offset 0. Left of the
     * bounds the region closes and the rest becomes a negative offset; right of them the region
     * fills the bounds and the excess becomes a positive offset. Example with bounds 0 to 600 and
     * the edge at 200: dx -100 narrows the region to 100, while dx -300 closes it with offset
     * -100.
     */
    private void scrollBy(int dx) {
        final int oldOffset = mScrollOffset;
        int value = mListArea.left + mScrollOffset + dx;
        int min = getMinScrollX();
        int max = getMaxScrollX();
        if (value < min) {
            value = min;
        } else {
            if (value > max) {
                value = max;
            }
        }
        if (value < mBounds.left) {
            mScrollOffset = value - mBounds.left;
            setVisibleWidth(0);
        } else {
            if (value > mBounds.right) {
                mScrollOffset = value - mBounds.right;
                setVisibleWidth(mBounds.width());
            } else {
                mScrollOffset = 0;
                setVisibleWidth(value - mBounds.left);
            }
        }
        // setVisibleWidth redraws only for a new width, so an offset change alone is redrawn here.
        if (mScrollOffset != oldOffset) {
            invalidate();
        }
    }

    /**
     * Returns touch routing to undecided and releases the velocity tracker; the next touch obtains
     * a new one.
     */
    private void endDrag() {
        mDragMode = 0;
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Returns a baseline from either the padded metrics (top and bottom) or plain ascent and
     * descent. Example with top 0, bottom 60, ascent -40 and descent 10: TOP gives 40, BOTTOM
     * gives 50, and centring gives (0 + 60 + 40 - 10) / 2 = 45.
     */
    public static int computeTextY(FontMetricsInt fm, int top, int bottom,
            int gravity, boolean includePad) {
        int ascent = includePad ? fm.top : fm.ascent;
        int descent = includePad ? fm.bottom : fm.descent;
        int y = 0;
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.TOP:
            y = top - ascent;
            break;
        case Gravity.BOTTOM:
            y = bottom - descent;
            break;
        default:
            y = (top + bottom - ascent - descent) / 2;
            break;
        }
        return y;
    }

    /**
     * Line height from the same metrics; with ascent -40 and descent 10 it is 50.
     */
    public static int getTextHeight(FontMetricsInt fm, boolean includePad) {
        int ascent = includePad ? fm.top : fm.ascent;
        int descent = includePad ? fm.bottom : fm.descent;
        return descent - ascent;
    }

    /**
     * Text wider than the rectangle is shrunk by the width ratio; for example, 300 px of text in
     * 200 px at size 30 becomes size 20. That smaller size stays on the paint afterwards, while
     * the alignment is restored. Any horizontal gravity other than left or right centres the text.
     */
    public static void drawText(Canvas canvas, String text, Rect rect,
            Paint paint, int gravity, boolean includePad) {
        float textWidth = paint.measureText(text);
        if (textWidth > rect.width()) {
            paint.setTextSize(paint.getTextSize() * (rect.width() / textWidth));
        }
        int y = computeTextY(paint.getFontMetricsInt(), rect.top, rect.bottom,
                gravity, includePad);
        int x = 0;
        Align align = null;
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.RIGHT:
            x = (int) (rect.right - paint.measureText(text));
            align = Align.RIGHT;
            break;
        case Gravity.LEFT:
            x = rect.left;
            align = Align.LEFT;
            break;
        default:
            x = rect.centerX();
            align = Align.CENTER;
            break;
        }
        Align oldAlign = paint.getTextAlign();
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
        paint.setTextAlign(oldAlign);
    }

    /**
     * Without spans it measures the value. With spans it sums each span's text at the paint's size
     * and its extra text at that size times scale, the size first truncated to whole pixels, and
     * then restores the size. A null candidate, value or paint measures 0.
     */
    public static final int measureCandidate(CoreString element, Paint textPaint, float scale) {
        if ((element == null) || (element.value == null) || (textPaint == null)) {
            return 0;
        }
        int width = 0;
        TextSpanInfo[] chcor = element.chcor;
        if (chcor != null) {
            for (int j = 0; j < chcor.length; j++) {
                width += (int)textPaint.measureText(chcor[j].text);
                if (chcor[j].extra != null) {
                    final float size = (int) textPaint.getTextSize();
                    textPaint.setTextSize(size * scale);
                    width += (int) textPaint.measureText(chcor[j].extra);
                    textPaint.setTextSize(size);
                }
            }
        } else {
            width = (int) textPaint.measureText(element.value);
        }
        return (int) width;
    }

    /**
     * Draws spans left to right on a padded, vertically centred baseline. Extra text is drawn at
     * the scaled size on a raised baseline: with ascent -40 and scale 0.5 it sits 20 px higher.
     */
    public static final void drawCandidateText(CoreString element, Canvas canvas, Rect rect,
            Paint textPaint, float scale) {
        if ((element == null) || (element.value == null) || (textPaint == null)
                || (canvas == null)) {
            return;
        }
        int offsetX = rect.left;
        final FontMetricsInt fm = textPaint.getFontMetricsInt();
        final float y = computeTextY(fm, rect.top, rect.bottom, Gravity.CENTER_VERTICAL, true);
        final int accentY = (int) (y + fm.ascent * (1 - scale));
        char accents = 0;
        TextSpanInfo[] chcor = element.chcor;
        if (chcor != null) {
            for (int j = 0; j < chcor.length; j++) {
                canvas.drawText(chcor[j].text, offsetX, y, textPaint);
                offsetX += (int) textPaint.measureText(chcor[j].text);
                if (chcor[j].extra != null) {
                    final float size = (int) textPaint.getTextSize();
                    textPaint.setTextSize(size * scale);
                    for (int i = 0; i < chcor[j].extra.length(); i++) {
                        char codepoint = chcor[j].extra.charAt(i);
                        accents = 0;
                        // Only the character at the span's start index gets a tone, chosen by the
                        // span's end value 1 to 4; any other value leaves the letter unmarked.
                        if (i == chcor[j].start) {
                            // tone marks: 'i' takes an accented letter, others a separate mark
                            if (codepoint == 'i') {
                                switch (chcor[j].end) {
                                case 1:
                                    codepoint = '\u012B';
                                    break;

                                case 2:
                                    codepoint = '\u00ED';
                                    break;

                                case 3:
                                    codepoint = '\u01D0';
                                    break;

                                case 4:
                                    codepoint = '\u00EC';
                                    break;
                                }
                            } else {
                                switch (chcor[j].end) {
                                case 1:
                                    accents = 0x2C9;
                                    break;

                                case 2:
                                    accents = 0x2CA;
                                    break;

                                case 3:
                                    accents = 0x2C7;
                                    break;

                                case 4:
                                    accents = 0x2CB;
                                    break;
                                }
                            }
                        }
                        final String str = String.valueOf(codepoint);
                        canvas.drawText(str, offsetX, accentY, textPaint);
                        int accentX = (int) textPaint.measureText(String.valueOf(codepoint));
                        if (accents != 0) {
                            textPaint.setTextAlign(Align.CENTER);
                            // The separate mark is centred at scale times the letter's width from
                            // the letter's left edge, and alignment then returns to left for the
                            // following letters.
                            canvas.drawText(String.valueOf(accents), offsetX + (accentX * scale),
                                    accentY, textPaint);
                            textPaint.setTextAlign(Align.LEFT);
                        }
                        // The advance is the letter's width at the scaled size, so a mark adds no
                        // width.
                        offsetX += accentX;
                    }
                    textPaint.setTextSize(size);
                }
            }
        } else {
            canvas.drawText(element.value, offsetX, y, textPaint);
        }
    }

    /**
     * Base class for one candidate cell. Its bounds are list-local: left at the running offset,
     * top 0, and the list area's height. Drawing adds the list offset and top, and bit 0 of flags
     * holds the pressed state.
     */
    abstract class CandidateItem {
        protected Rect mBounds;
        protected Rect mTempRect;
        protected CoreString mCandidate;
        protected byte type = -1;
        protected int flags;
        protected int mPadding;

        public CandidateItem(CoreString candidate, byte type) {
            this.mBounds = new Rect();
            this.mTempRect = new Rect();
            this.mCandidate = candidate;
            this.type = type;
        }

        protected String getModeName() {
            String name = "";
            if ((this.type > -1) && (this.type < modeNames.length)) {
                name = modeNames[this.type];
            }
            return name;
        }

        public boolean isPressed() {
            return (flags & 1) == 1;
        }

        public void setPressed(boolean pressed) {
            if (pressed) {
                flags |= 1;
            } else {
                flags &= ~1;
            }
        }

        /**
         * Tests only x, inclusive at both edges.
         */
        public boolean contains(int x, int y) {
            return (x <= mBounds.right) && (x >= mBounds.left);
        }

        /**
         * Returns the item's right edge, which setCandidates passes in as the next item's left
         * edge.
         */
        public final int layoutItem(Paint paint, int offsetLeft, Rect bounds,
                int padding) {
            return measureWidth(paint, offsetLeft, bounds, padding);
        }

        public void drawItem(Canvas canvas, Paint paint, int offsetLeft,
                int offsetTop) {
            drawBackground(canvas, paint, offsetLeft, offsetTop);
            drawContent(canvas, paint, offsetLeft, offsetTop);
        }

        /**
         * Draws the normal facade, then a pressed overlay for a pressed item, unless the candidate
         * has flag 128 or is a cloud item while the cloud result has type 7. A pressed background
         * colour of 0 draws the facade's pressed state; any other colour draws a solid rectangle.
         */
        protected void drawBackground(Canvas canvas, Paint paint,
                int offsetLeft, int offsetTop) {
            if (mSkinFacade == null) {
                return;
            }
            mTempRect.set(mBounds);
            mTempRect.offset(offsetLeft, offsetTop);
            mSkinFacade.drawFacade(canvas, paint, mTempRect,
                    FacadeState.NORMAL, KeyMapSkin.layerLevel != 0 ?
                            (byte) 1 : (byte) 0);
            if (isPressed()) {
                boolean sysItem = this.mCandidate
                        .hasFlag((short) 128);
                CloudOutputService result = CloudDataManager
                        .getInstance().getResult();
                final boolean passOemText = (type == 1)
                        && (result != null)
                        && (result.type == 7);
                if (sysItem || passOemText) {
                    return;
                }
                if (mPressedBgColor == 0) {
                    mSkinFacade.drawFacade(canvas, paint, mTempRect,
                            FacadeState.PRESSED, (byte) 0);
                } else {
                    paint.setColor(mPressedBgColor);
                    canvas.drawRect(mTempRect, paint);
                }
            }
        }

        public abstract int measureWidth(Paint paint, int offsetLeft, Rect bounds,
                int padding);

        protected abstract void drawContent(Canvas canvas, Paint paint, int offsetLeft,
                int offsetTop);
    }

    /**
     * Takes no width and draws nothing, not even a background, because drawItem is overridden.
     */
    class HiddenItem extends CandidateStrip.CandidateItem {
        public HiddenItem(CoreString candidate) {
            super(candidate, (byte) 3);
        }

        @Override
        public int measureWidth(Paint paint, int offsetLeft, Rect bounds,
                int padding) {
            return offsetLeft;
        }

        @Override
        public void drawItem(Canvas canvas, Paint paint, int offsetLeft,
                int offsetTop) {
        }

        @Override
        protected void drawContent(Canvas canvas, Paint paint, int offsetLeft,
                int offsetTop) {
        }
    }

    class TextItem extends CandidateStrip.CandidateItem {
        public TextItem(CoreString candidate) {
            super(candidate, (byte) 0);
        }

        @Override
        public int measureWidth(Paint paint, int offsetLeft, Rect bounds,
                int padding) {
            int textWidth = 0;
            String text = mCandidate.value;
            // When isTopKp or isTopChChor holds, the spans are measured through measureCandidate
            // at scale 0.5 with the strip's own paint; otherwise the plain value is measured with
            // the given paint.
            if (!mCandidate.isTopKp() && !mCandidate.isTopChChor()) {
                textWidth = (int) paint.measureText(text);
            } else {
                textWidth = CandidateStrip.measureCandidate(mCandidate,
                        CandidateStrip.this.mTextPaint, 0.5F);
            }
            // Shift binds more loosely than addition, so this halves the sum: padding 8 and item
            // padding 12 give 10 on each side.
            mPadding = padding + CandidateStrip.this.mItemPadding >> 1;
            // Example: text 80 wide at offset 100 with padding 10 spans from 100 to 200.
            mBounds.set(offsetLeft, 0, offsetLeft + textWidth + (mPadding << 1),
                    bounds.height());
            return mBounds.right;
        }

        @Override
        protected void drawContent(Canvas canvas, Paint paint, int offsetLeft,
                int offsetTop) {
            // Text is drawn inside the padding, left-aligned and vertically centred, in the
            // pressed or the normal text colour.
            paint.setColor(isPressed() ? CandidateStrip.this.mPressedTextColor
                    : CandidateStrip.this.mTextColor);
            mTempRect.set(mBounds);
            mTempRect.left += mPadding;
            mTempRect.right -= mPadding;
            mTempRect.offset(offsetLeft, offsetTop);
            if (!mCandidate.isTopKp() && !mCandidate.isTopChChor()) {
                CandidateStrip.drawText(canvas, mCandidate.value, mTempRect,
                        paint, Gravity.LEFT | Gravity.CENTER_VERTICAL, true);
            } else {
                CandidateStrip.drawCandidateText(mCandidate, canvas, mTempRect,
                        paint, 0.5F);
            }
        }
    }

    class CloudItem extends CandidateStrip.CandidateItem {
        public CloudItem(CoreString candidate) {
            super(candidate, (byte) 1);
        }

        @Override
        public int measureWidth(Paint paint, int offsetLeft, Rect bounds,
                int padding) {
            // Width comes from the cloud result. With no result, or with a type 6 result while
            // isOemPending holds, the item is only its padding wide; do-while(false) lets break
            // skip the measurement.
            int textWidth = 0;
            CloudOutputService result = CloudDataManager.getInstance()
                    .getResult();
            if (result != null) {
                do {
                    if ((result.type == 6)
                            && CandidateStore.getInstance().isOemPending()) {
                        break;
                    }
                    textWidth = result.getDrawingAreaWidth(paint, bounds);
                } while (false);
            }
            mPadding = padding + CandidateStrip.this.mItemPadding >> 1;
            mBounds.set(offsetLeft, 0, offsetLeft + textWidth + (mPadding << 1),
                    bounds.height());
            return mBounds.right;
        }

        @Override
        protected void drawContent(Canvas canvas, Paint paint, int offsetLeft,
                int offsetTop) {
            CloudOutputService result = CloudDataManager.getInstance()
                    .getResult();
            if (result == null) {
                return;
            }
            if ((result.type == 6)
                    && CandidateStore.getInstance().isOemPending()) {
                return;
            }
            paint.setColor(isPressed() ? CandidateStrip.this.mPressedTextColor
                    : CandidateStrip.this.mTextColor);
            mTempRect.set(mBounds);
            mTempRect.left += mPadding;
            mTempRect.right -= mPadding;
            mTempRect.offset(offsetLeft, offsetTop);
            // The result is drawn from the padded left edge in canvas coordinates on a centred
            // baseline. The colour filter is then cleared so it does not carry over to later items
            // drawn with the same paint.
            int offset = offsetLeft + (mBounds.left + mPadding);
            result.draw(canvas, offset, CandidateStrip.computeTextY(paint.getFontMetricsInt(),
                    mTempRect.top, mTempRect.bottom, Gravity.CENTER_VERTICAL, true),
                    mTempRect, paint, isPressed(),
                    CandidateStrip.this.mTextColor);
            paint.setColorFilter(null);
        }
    }

    class ButtonItem extends CandidateStrip.CandidateItem {
        public ButtonItem(CoreString candidate) {
            super(candidate, (byte) 2);
        }

        @Override
        public int measureWidth(Paint paint, int offsetLeft, Rect bounds,
                int padding) {
            // Width is fixed from the font size rather than from text, plus padding on both sides.
            int textWidth = 0;
            textWidth = (int)(InputCoreManager.getFontSize() 
                    * 25.714287F);
            mPadding = (CandidateStrip.this.mItemPadding + padding) >> 1;
            mBounds.set(offsetLeft, 0, offsetLeft + textWidth + (mPadding << 1),
                    bounds.height());
            return mBounds.right;
        }

        @Override
        protected void drawContent(Canvas canvas, Paint paint, int offsetLeft,
                int offsetTop) {
            // The icon box is 24 high by 36 wide in font units, times 1.1428572. If it is taller
            // than the item it is scaled to the item's height, keeping its proportions; otherwise
            // it is centred vertically. Example: a 40 by 60 box in an item 30 px tall becomes 45
            // wide. The box is then moved down by three font units.
            boolean moreExpression = isPressed() || ExpressionPanel.isShowing();
            SymbolManager.SymbolStyle style = createTextStyle(moreExpression);
            int widgetH = (int)(InputCoreManager.getFontSize() 
                    * 24.0F 
                    * 1.1428572F);
            int widgetW = (int)(InputCoreManager.getFontSize()
                    * 36.0F * 1.1428572F);
            if (mBounds.top == 0 && offsetTop == 0) {
                mBounds.top = 1;
            }
            if (widgetH > mBounds.height()) {
                mTempRect.set(mBounds.left, mBounds.top, mBounds.left 
                        + widgetW * mBounds.height() / widgetH, mBounds.bottom);
            } else {
                mTempRect.set(mBounds.left, mBounds.top 
                        + (mBounds.height() - widgetH) / 2, mBounds.left + widgetW,
                        mBounds.top + (mBounds.height() - widgetH) / 2 + widgetH);
            }
            offsetTop += (int)(InputCoreManager.getFontSize() 
                    * 3.0F);
            mTempRect.offset(offsetLeft, offsetTop);
            SymbolManager symbol = SymbolManager.getInstance(InputCoreManager
                    .getApplication());
            // The icon scale is the drawn box height over the unscaled box height, times
            // 1.1428572.
            symbol.drawMoreIcon(canvas, paint, mTempRect, style,
                    moreExpression, mTempRect.height() * 1.1428572F
                    / widgetH);
        }

        /**
         * Night mode changes only the text colour, and only when pressed. In day mode a pressed
         * button uses the highlight text colour on the pressed background or, when that is 0, on a
         * colour cached from the facade default. A cached 0 is replaced by the pressed text colour
         * with its alpha masked, turning an opaque alpha into 0xC4, and the text then uses the
         * pressed text colour. Unpressed buttons use ColorPicker's float colour on the normal text
         * colour.
         */
        private SymbolManager.SymbolStyle createTextStyle(boolean isPress) {
            SymbolManager.SymbolStyle style = SymbolManager.SymbolStyle.create();
            style.textColor = CandidateStrip.this.mTextColor;
            if (SkinManager.getInstance().isNightMode()) {
                if (isPress) {
                    style.textColor = ExpressionPanel.selectedTextColor;
                }
            } else if (isPress) {
                style.textColor = CandidateStrip.this.mHighlightTextColor;
                if (CandidateStrip.this.mPressedBgColor != 0) {
                    style.bgColor = CandidateStrip.this.mPressedBgColor;
                } else {
                    // Negative cached values are loaded from the facade again on each pressed
                    // draw; these include the initial value and any colour whose alpha byte is
                    // 0x80 or more.
                    if ((CandidateStrip.this.mSkinFacade != null)
                            && (CandidateStrip.this.mCachedBgColor < 0)) {
                        CandidateStrip.this.mCachedBgColor = CandidateStrip
                                .this.mSkinFacade.getDefaultColor();
                    }
                    if (CandidateStrip.this.mCachedBgColor == 0) {
                        CandidateStrip.this.mCachedBgColor 
                                = (CandidateStrip.this.mPressedTextColor & 0xC4FFFFFF);
                        style.textColor = CandidateStrip.this.mPressedTextColor;
                    }
                    style.bgColor = CandidateStrip.this.mCachedBgColor;
                }
            } else {
                style.textColor = ColorPicker.getFloatColor();
                style.bgColor = CandidateStrip.this.mTextColor;
            }
            return style;
        }
    }

    /**
     * Measured and drawn by EmojiCandidateBuilder over the whole bounds, without the inner padding
     * that text items leave.
     */
    class ChorItem extends CandidateStrip.CandidateItem {
        public ChorItem(CoreString candidate) {
            super(candidate, (byte) 4);
        }

        @Override
        public int measureWidth(Paint paint, int offsetLeft, Rect bounds,
                int padding) {
            int textWidth = 0;
            textWidth = EmojiCandidateBuilder.measure(this.mCandidate, paint,
                    bounds);
            mPadding = padding + CandidateStrip.this.mItemPadding >> 1;
            mBounds.set(offsetLeft, 0, offsetLeft + textWidth + (mPadding << 1),
                    bounds.height());
            return mBounds.right;
        }

        @Override
        protected void drawContent(Canvas canvas, Paint paint, int offsetLeft,
                int offsetTop) {
            paint.setColor(isPressed() ? CandidateStrip.this.mPressedTextColor
                    : CandidateStrip.this.mTextColor);
            mTempRect.set(mBounds);
            mTempRect.offset(offsetLeft, offsetTop);
            EmojiCandidateBuilder.draw(this.mCandidate, mTempRect, paint, canvas);
        }
    }

    /**
     * Lazily created singleton whose methods all do nothing, except that onTouchEvent reports
     * every touch as handled. The volatile field with double-checked locking gives all threads the
     * same instance.
     */
    public static final class EmptyStripView implements
            CandidateStrip.StripView {
        private static volatile EmptyStripView sInstance;

        private EmptyStripView() {
        }

        public static EmptyStripView getInstance() {
            if (sInstance == null) {
                synchronized (EmptyStripView.class) {
                    if (sInstance == null) {
                        sInstance = new EmptyStripView();
                    }
                }
            }
            return sInstance;
        }

        @Override
        public void setOwner(PopupListener controller) {
        }

        @Override
        public void requestLayout() {
        }

        @Override
        public void setMaxWidth(int maxWidth) {
        }

        @Override
        public void setBounds(Rect rect) {
        }

        @Override
        public void setLeftBounds(Rect rect) {
        }

        @Override
        public void bindCandidates(WidgetNode node, int fontSize, int textColor,
                int selectedBgColor) {
        }

        @Override
        public void drawStrip(Canvas canvas, Rect clipRect, int offset) {
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

    }

    /**
     * View for the left region: it is given its owner, size limits, bounds and candidate styling,
     * draws with the list's current offset, and may take touches.
     */
    public static interface StripView {
        public abstract void setOwner(PopupListener controller);

        public abstract void requestLayout();

        public abstract void setMaxWidth(int maxWidth);

        public abstract void setBounds(Rect rect);

        public abstract void setLeftBounds(Rect rect);

        public abstract void bindCandidates(WidgetNode node, int fontSize,
                int textColor, int selectedBgColor);

        public abstract void drawStrip(Canvas canvas, Rect clipRect, int offset);

        public abstract boolean onTouchEvent(MotionEvent event);
    }
}
